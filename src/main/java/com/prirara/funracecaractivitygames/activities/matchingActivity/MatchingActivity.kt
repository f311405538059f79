/*
 * Runs one level of a matching game where the player draws a line on a DrawView from a picture in
 * one list to its partner in a second list. The level is picked from a module list carried in the
 * launching Intent. initialize loads that module's match data, shuffles both sides into two item
 * lists and binds them to two RecyclerViews sized from the display. The DrawView callbacks share
 * two selection fields: setItemsToValidate fills them from a drawn line, and isValidPath compares
 * their matching indexes, marks a found pair and clears them. When every left item is matched, a
 * dialog offers the next module or a replay; after the last module it shows a lock dialog unless a
 * purchase flag is set.
 */
package com.prirara.funracecaractivitygames.activities.matchingActivity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.adapter.MatchingActivityAdapter
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.customViews.DrawView
import com.prirara.funracecaractivitygames.dialogs.IDialogDismissListener
import com.prirara.funracecaractivitygames.dialogs.IDialogDouble
import com.prirara.funracecaractivitygames.dialogs.IDialogSingle
import com.prirara.funracecaractivitygames.dialogs.LevelCompleteDialog
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.ActivityMatchModel
import com.prirara.funracecaractivitygames.models.ActivityMatchingModule
import com.prirara.funracecaractivitygames.models.Items
import com.prirara.funracecaractivitygames.models.LineModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.MatchingItemsModel
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.findChildViewUnderActual
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

import kotlinx.android.synthetic.main.activity_matching.*

import java.util.Collections

/**
 * Serves as the DrawView hit-test and validation listener, the listener for the one-button and
 * two-button dialogs, and the purchase and dismiss listener. Every callback reads or changes the
 * selection fields and item lists declared further down.
 */
class MatchingActivity : BaseActivity(), DrawView.IDrawViewListener, IDialogDouble,
        IDialogSingle, IAdClickListener, IItemPurchased, IDialogDismissListener {

    /**
     * getDataFromPreviousSelection must run before setOrientedLayout, because initialize
     * dereferences mActivityMatchingModuleModel and mActivityPath with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_matching)
        // Registers this activity so that OnItemSuccessfullyPurchased is called back after a
        // purchase.
        setOnIItemPurchased(this)
        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", "", false, firebaseAnalytics)
        getDataFromPreviousSelection()
        setOrientedLayout()

    }

    /**
     * Loads the manifest and builds the board first, then reconciles the screen with the
     * manifest's appOrientation. Landscape is used only when appOrientation is exactly
     * "Landscape"; any other value, or null, forces portrait.
     */
    private fun setOrientedLayout() {
        mRootManifest = rootManifest(this)

        initialize()
        // True unless the device is already landscape and the manifest asks for landscape.
        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE || mRootManifest?.appOrientation == null ||
            mRootManifest?.appOrientation!! != "Landscape"
        ) {
            // Layout stays hidden until the requested orientation is applied
            matchingActivityLayout.visibility = View.INVISIBLE

            // A portrait request is shown at once. A landscape request made while the device is in
            // portrait leaves the layout invisible; onConfigurationChanged shows it after the
            // rotation.
            if (mRootManifest?.appOrientation == null || mRootManifest?.appOrientation!! != "Landscape") {
                matchingActivityLayout.visibility = View.VISIBLE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        } else {
            // Already landscape, so the landscape layout is applied and shown straight away,
            // without waiting for a configuration change.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            setLandscapeOrientation()
            matchingActivityLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Runs when the activity handles a configuration change itself, such as the rotation requested
     * above. initialize rebuilds and reshuffles both item lists with new models, so match progress
     * held in the old models does not carry over.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeOrientation()
        }
        initialize()
        matchingActivityLayout.visibility = View.VISIBLE
    }

    /**
     * Places the item container and the DrawView below the title and centred. The item container
     * is switched to a vertical stack, so the two horizontal lists sit one above the other.
     */
    private fun setLandscapeOrientation() {
        val landscapeHelper = LandscapeHelper(this)
        val params =
            landscapeHelper.setRelativeLayoutParams(height = RelativeLayout.LayoutParams.MATCH_PARENT)
        params.addRule(RelativeLayout.BELOW, com.prirara.mathaddition.R.id.textViewMatchingActivity)
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        ll_matchingItems.layoutParams = params
        ll_matchingItems.orientation = LinearLayout.VERTICAL
        ll_matchingItems.gravity = Gravity.CENTER
        // The DrawView receives the same params object as ll_matchingItems, so it covers the same
        // area as the items it draws over.
        draw_view.layoutParams = params
        landscapeHelper.setViewMargin(ll_matchingItems, 0, 0, 0, R.dimen.landscape_10)
        landscapeHelper.setViewMargin(draw_view, 0, 0, 0, R.dimen.landscape_10)


        // Each RecyclerView gets fresh LinearLayout params from the helper; they are not shared.
        recyclerAlphabet.layoutParams = landscapeHelper.setLinearLayoutParams()
        recyclerAnimal.layoutParams = landscapeHelper.setLinearLayoutParams()


    }


    private var mActivityContentList: List<ActivityMatchingModule>? = null
    private var mActivityMatchingModuleModel: ActivityMatchingModule? = null
    private var mActivityPath = ""
    private var mActivityMatchModel: ActivityMatchModel? = null
    private var mRootManifest: Manifest? = null
    private var backImage = ""
    private lateinit var mRvLeftItems: RecyclerView
    private lateinit var mRvRightItems: RecyclerView
    /**
     * Index of the current module in mActivityContentList; onRightClick increments it to move to
     * the next level.
     */
    private var mPosition = 0
    /**
     * Folder prefix from the Intent; it is joined with each module's file name to form
     * mActivityPath.
     */
    private var semiPath = ""

    companion object {
        private const val ARG_SEMI_PATH_MATCH = "arg_semi_path_match_module"
        private const val ARG_MODEL_MATCH_ARRAY = "arg_model_array_list_match_module"
        private const val ARG_SELECTED_POSITION = "arg_selected_position_match"

        /**
         * Starts this activity for the module at position. onRightClick also calls it to chain
         * levels.
         */
        fun navigateToMe(
            context: Context, semiPath: String, position: Int,
            listMatchContent: ArrayList<ActivityMatchingModule>
        ) {
            val intent = Intent(context, MatchingActivity::class.java)
            intent.putExtra(ARG_SEMI_PATH_MATCH, semiPath)
            intent.putExtra(ARG_SELECTED_POSITION, position)
            // The ArrayList travels as a Serializable extra, so its elements must be serializable
            // to be delivered.
            intent.putExtra(ARG_MODEL_MATCH_ARRAY, listMatchContent)
            context.startActivity(intent)
        }
    }

    /**
     * Reads the Intent extras written by navigateToMe.
     */
    private fun getDataFromPreviousSelection() {
        // A missing extra becomes the text "null" here, because toString is called on the nullable
        // result.
        semiPath = intent.getStringExtra(ARG_SEMI_PATH_MATCH).toString()
        mPosition = intent.getIntExtra(ARG_SELECTED_POSITION, 0)
        mActivityContentList =
            intent.getSerializableExtra(ARG_MODEL_MATCH_ARRAY) as? List<ActivityMatchingModule>
        // Throws if the list extra is absent or if mPosition is outside the list.
        mActivityPath = semiPath + mActivityContentList!![mPosition].file
        mActivityMatchingModuleModel = mActivityContentList!![mPosition]
    }

    /**
     * Binds the views and rebuilds the board from the selected module. setOrientedLayout and
     * onConfigurationChanged both call it, so every call reloads and reshuffles the items.
     */
    fun initialize() {
        mRvLeftItems = findViewById(com.prirara.mathaddition.R.id.recyclerAlphabet)
        mRvRightItems = findViewById(com.prirara.mathaddition.R.id.recyclerAnimal)
        muteUnMuteIv.setForMuteImage(this)
        draw_view?.setMPathValidator(this)
        backImage = if (mRootManifest?.defaultBackContentImage == null) "icon-back.png" else mRootManifest!!.intro.previousButton.image

        backIv.setImageFromFile(fileDirectoryPath() + "Assets/" + mActivityMatchingModuleModel!!.crossButtonImage)
        // Plays the selection sound, then goes through onBackPressed, which shows the exit dialog
        // instead of closing.
        backIv.setOnClickListener {
            MusicUtility(this).onSelection()
            onBackPressed()

        }
        matchingActivityLayout.setBackgroundFromFile(mActivityMatchingModuleModel!!.screenBGImage)
        // The !! on the title style throws if the manifest or its moduleTitle style is null.
        textViewMatchingActivity.setStyle(mActivityMatchingModuleModel!!.contentName, mRootManifest?.moduleTitle?.style!!)

        // Parses the module's match file at mActivityPath. items feeds the left list and
        // matchingItem feeds the right list.
        mActivityMatchModel =
            activityMatch(mActivityPath, this@MatchingActivity)

        setItemAdapter(mActivityMatchModel?.items, mListLeftItems, mRvLeftItems)

        setItemAdapter(mActivityMatchModel?.matchingItem, mListRightItems, mRvRightItems)
    }

    /**
     * Clears and refills matchingList in place, then gives that same list instance to a new
     * adapter. The hit-test code indexes these lists by the layout positions the adapters report.
     */
    private fun setItemAdapter(
            items: List<Items>?,
            matchingList: ArrayList<MatchingItemsModel>,
            rv: RecyclerView
    ) {
        matchingList.clear()
        // Shuffles the source list in place. Each side is shuffled on its own, so pairs are linked
        // by itemMatchingIndex, never by position.
        Collections.shuffle(items)
        items?.forEach {
            val imagePath = "${fileDirectoryPath()}Assets/${it.image}"

            matchingList.add(
                    MatchingItemsModel(
                            imagePath,
                            itemLabel = it.label,
                            itemMatchingIndex = it.matchIndex
                    )
            )
        }

        val display: Display = windowManager.defaultDisplay
        val dm = DisplayMetrics()
        display.getMetrics(dm)

        // The quotient passed to the adapter uses the display height in portrait and the width in
        // landscape, divided by item count plus two. Example: 1920 px high with 4 items gives 1920
        // / 6 = 320.
        if (mRootManifest?.appOrientation == null || mRootManifest?.appOrientation!! != "Landscape") {

            rv.adapter =
                    MatchingActivityAdapter(
                            this, this, matchingList,
                            dm.heightPixels / (items!!.size + 2), mRootManifest!!
                    )
            rv.layoutManager =
                    LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
            rv.setHasFixedSize(true)
        } else {
            rv.adapter =
                    MatchingActivityAdapter(
                            this, this, matchingList,
                            dm.widthPixels / (items!!.size + 2), mRootManifest!!
                    )
            rv.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.HORIZONTAL, false)
            rv.setHasFixedSize(true)
        }
    }

    /**
     * Items picked out by the last drawn line; isValidPath reads them and then resets both to
     * null.
     */
    private var mSelectedLeftItem: MatchingItemsModel? = null
    private var mSelectedRightItem: MatchingItemsModel? = null

    /**
     * Backing lists for the right and left RecyclerViews. They are filled by setItemAdapter and
     * their isMatchFound flags are updated by isValidPath.
     */
    private val mListRightItems = ArrayList<MatchingItemsModel>()
    private val mListLeftItems = ArrayList<MatchingItemsModel>()
    /**
     * Turns a drawn line into mSelectedLeftItem and mSelectedRightItem by finding which list
     * children lie under its ends. In portrait the lists are vertical, so the end with the smaller
     * X is probed in the left list. In landscape the end with the smaller Y is probed in the left
     * list.
     */
    override fun setItemsToValidate(line: LineModel) {

        var viewDownRecycler: View?
        var viewUpRecycler: View?

        if (mRootManifest?.appOrientation == null || mRootManifest?.appOrientation!! != "Landscape") {
            // Left to right: the left list is probed at the start point, and the right list at the
            // start X with the end Y.
            if (line.startX < line.endX) {
                viewDownRecycler = mRvLeftItems.findChildViewUnder(line.startX, line.startY)
                viewUpRecycler = mRvRightItems.findChildViewUnder(line.startX, line.endY)
            } else {
                viewDownRecycler = mRvLeftItems.findChildViewUnder(line.endX, line.endY)
                viewUpRecycler = mRvRightItems.findChildViewUnder(line.endX, line.startY)
            }

            // If either probe misses, both selections keep their current values.
            if (viewUpRecycler != null && viewDownRecycler != null) {

                mSelectedLeftItem =
                        mListLeftItems[mRvLeftItems.getChildLayoutPosition(viewDownRecycler)]
                mSelectedRightItem =
                        mListRightItems[mRvRightItems.getChildLayoutPosition(viewUpRecycler)]
            }
        } else {

            // Landscape: the right list is probed with findChildViewUnderActual at raw
            // coordinates, while the left list uses the line's own coordinates.
            if (line.startY < line.endY) {
                viewDownRecycler = mRvLeftItems.findChildViewUnder(line.startX, line.startY)
                viewUpRecycler = mRvRightItems.findChildViewUnderActual(line.endRawX, line.endRawY)
            } else {
                viewDownRecycler = mRvLeftItems.findChildViewUnder(line.endX, line.endY)
                viewUpRecycler = mRvRightItems.findChildViewUnderActual(line.startRawX, line.startRawY)
            }

            if (viewUpRecycler != null && viewDownRecycler != null &&
                mRvRightItems.getChildLayoutPosition(viewUpRecycler) > 0
            ) {
                mSelectedLeftItem =
                        mListLeftItems[mRvLeftItems.getChildLayoutPosition(viewDownRecycler)]
                // The right item is read one index below the hit child's layout position, so this
                // branch accepts only layout positions of 1 and above.
                mSelectedRightItem =
                        mListRightItems[mRvRightItems.getChildLayoutPosition(viewUpRecycler)-1]
            } else if (viewUpRecycler != null) {
                // use in case where down view not found
                if (
                    isLastItemExists(
                        line,
                        mRvLeftItems
                    )
                ) {
                    // Only the right view was hit. The pair is accepted when the other end lies on
                    // the left list's last item, which is then selected. No offset is applied to
                    // the right position here.
                    Log.i("valid top", "TRUE")
                    mSelectedLeftItem = mListLeftItems[mListLeftItems.size - 1]
                    mSelectedRightItem =
                            mListRightItems[mRvRightItems.getChildLayoutPosition(viewUpRecycler)]
                }
            } else if (viewDownRecycler != null) {
                // use in case where up view not found
                if (
                    isLastItemExists(
                        line,
                        mRvRightItems
                    )
                ) {
                    // Mirror case: the left view was hit and the right list's last item is checked
                    // under the other end.
                    Log.i("valid bottom", "TRUE")
                    mSelectedLeftItem =
                            mListLeftItems[mRvLeftItems.getChildLayoutPosition(viewDownRecycler)]
                    mSelectedRightItem = mListRightItems[mListRightItems.size - 1]
                }
            } else {
                // use in case where both view not found

                if (
                    isLastItemExists(
                        line,
                        mRvLeftItems,
                        false,
                        line.startY < line.endY
                    )
                ) {
                    // Neither view was hit. The left last item is tested at the end nearer the
                    // top. The right last item is tested at the end nearer the bottom, and only
                    // after the left test passes. If the left test passes and the right one fails,
                    // only the left selection is set.
                    Log.i("valid top", "TRUE")
                    mSelectedLeftItem = mListLeftItems[mListLeftItems.size - 1]
                    if (
                        isLastItemExists(
                            line,
                            mRvRightItems,
                            false,
                            line.startY > line.endY
                        )
                    ) {
                        Log.i("valid bottom", "TRUE")
                        mSelectedRightItem = mListRightItems[mListRightItems.size - 1]
                    }
                }
            }
        }
    }

    /**
     * Tests whether one end of the line, in raw coordinates, falls inside the last item's bounds
     * as reported by LandscapeHelper. Any exception yields false.
     */
    private fun isLastItemExists(
            line: LineModel, recyclerView: RecyclerView,
            oneItemMissingOnly: Boolean = true, lineStartFromTop: Boolean = true
    ): Boolean {
        try {
            val landscapeHelper = LandscapeHelper(this)
            val widthHeightLastItem = landscapeHelper.getWidthHeightLastItem(recyclerView)
            val leftTopOfLastItem = landscapeHelper.getLeftTopOfLastItem(recyclerView)

            // With oneItemMissingOnly, a line drawn rightward is tested at its end point and any
            // other line at its start point. Example: startX 100, endX 400 tests endRawX/endRawY.
            if (line.startX < line.endX) {
                if (oneItemMissingOnly) {
                    return isLineWithInView(
                            line.endRawX,
                            line.endRawY, leftTopOfLastItem, widthHeightLastItem
                    )
                } else {
                    // Without oneItemMissingOnly, the point depends only on lineStartFromTop, and
                    // both branches pick the same point.
                    return isLineWithInView(
                            if(lineStartFromTop) line.startRawX else line.endRawX,
                            if(lineStartFromTop) line.startRawY else line.endRawY, leftTopOfLastItem, widthHeightLastItem
                    )
                }
            } else {
                if (oneItemMissingOnly) {
                    return isLineWithInView(
                            line.startRawX,
                            line.startRawY, leftTopOfLastItem, widthHeightLastItem
                    )
                } else {
                    return isLineWithInView(
                            if(lineStartFromTop) line.startRawX else line.endRawX,
                            if(lineStartFromTop) line.startRawY else line.endRawY, leftTopOfLastItem, widthHeightLastItem
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, e.toString())
        }
        return false
    }

    /**
     * Log tag used by the exception handlers in the hit-test helpers.
     */
    val TAG: String = "MatchingActivity"

    /**
     * leftTopPosition holds x then y, and widthHeight holds width then height. The bounds are
     * exclusive: with x 50 and width 100, lineX 150 returns false and only 51 through 149 pass.
     */
    private fun isLineWithInView(
            lineX: Float,
            lineY: Float,
            leftTopPosition: IntArray,
            widthHeight: IntArray
    ): Boolean {
        return (lineX > leftTopPosition[0] && lineX < leftTopPosition[0] + widthHeight[0] &&
                lineY > leftTopPosition[1] && lineY < leftTopPosition[1] + widthHeight[1])
    }

    /**
     * Consumes the pending selection. A pair counts only when both items are set, the left one is
     * not yet matched and their matching indexes are equal. Both selections are cleared in every
     * case, so each line is judged on its own.
     */
    override fun isValidPath(): Boolean {
        if (mSelectedLeftItem != null && !mSelectedLeftItem!!.isMatchFound &&
            mSelectedLeftItem!!.itemMatchingIndex == mSelectedRightItem?.itemMatchingIndex &&
            mSelectedRightItem != null
        ) {
            MusicUtility(this).onSelection("rightBuzzer.mp3")
            mSelectedLeftItem?.isMatchFound = true
            mSelectedRightItem?.isMatchFound = true
            mSelectedLeftItem = null
            mSelectedRightItem = null
            // Completion is judged on the left list only; every left item must have isMatchFound
            // set.
            var isAllMatched = true
            for (item in mListLeftItems) {
                if (!item.isMatchFound) {
                    isAllMatched = false
                }
            }
            if (isAllMatched) {
                callAlert()
            }
            return true
        } else {
            // The wrong sound plays only if the line selected at least one item; a line that
            // touched nothing stays silent.
            if(mSelectedLeftItem != null || mSelectedRightItem != null){
                MusicUtility(this).onSelection("wrongBuzzer.mp3")
            }
            mSelectedLeftItem = null
            mSelectedRightItem = null
            return false
        }

    }

    /**
     * Reports which item views lie under the line's raw start point in each list. Views whose
     * items are already matched are replaced with null, so the caller gets null or an unmatched
     * view on each side.
     */
    override fun isValidItem(line: LineModel): Pair<View?, View?> {
        var viewDownRecycler: View? = null
        var viewUpRecycler: View? = null

        // Both lists are tested with the same start point; the returned second value is a child
        // index, which is why getChildAt is used.
        val leftItemResult = checkLastItemValidity(line, mRvLeftItems)
        val rightItemResult = checkLastItemValidity(line, mRvRightItems)
        if (leftItemResult.first) {
            viewDownRecycler =
                    mRvLeftItems.getChildAt(leftItemResult.second)
        }
        if (rightItemResult.first) {
            viewUpRecycler =
                    mRvRightItems.getChildAt(rightItemResult.second)
        }

        if (viewDownRecycler != null && mListLeftItems[mRvLeftItems.getChildLayoutPosition(
                        viewDownRecycler
                )].isMatchFound
        ) {
            viewDownRecycler = null
        }
        // The empty branch keeps viewUpRecycler only when it was found and its item is unmatched;
        // every other case sets it to null.
        if (viewUpRecycler != null && !mListRightItems[mRvRightItems.getChildLayoutPosition(
                        viewUpRecycler
                )].isMatchFound
        ) {
        } else {
            viewUpRecycler = null
        }
        return Pair(viewDownRecycler, viewUpRecycler)
    }

    /**
     * Scans the visible children from the last index down and returns the first one whose
     * iv_row_matching image contains the raw start point. Returns false and -1 when nothing
     * matches or when the lookup throws.
     */
    private fun checkLastItemValidity(
            line: LineModel,
            recyclerView: RecyclerView
    ): Pair<Boolean, Int> {
        try {
            val landscapeHelper = LandscapeHelper(this)
            for (i in recyclerView.childCount - 1 downTo 0) {
                val itemImage =
                        recyclerView.getChildAt(i)
                                .findViewById<View>(com.prirara.mathaddition.R.id.iv_row_matching)

                val widthHeightLastItem = landscapeHelper.getWidthHeightOfItem(itemImage)
                val leftTopOfLastItem = landscapeHelper.getLeftTopOfItem(
                        recyclerView.getChildAt(i).findViewById<View>(com.prirara.mathaddition.R.id.iv_row_matching)
                )
                if (
                    isLineWithInView(
                            line.startRawX,
                            line.startRawY, leftTopOfLastItem, widthHeightLastItem
                    )
                ) {
                    return Pair(true, i)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, e.toString())
        }
        return Pair(false, -1)
    }

    /**
     * Plays the success sound and shows the level-complete dialog, with this activity handling its
     * two buttons.
     */
    fun callAlert() {
        MusicUtility(this).onSelection("rightBuzzer.mp3")
        val dialog = LevelCompleteDialog("Matching Activity", null, -1)
        dialog.setIDialogDouble(this)
        dialog.show(supportFragmentManager, "Matching Activity")
    }

    /**
     * Next-level button. mPosition is incremented before the comparison. Example: 3 modules at
     * position 1 gives 2 and opens module 2; at position 2 it becomes 3, fails 3 > 3 and falls to
     * the else branch.
     */
    override fun onRightClick(dialogInterface: DialogInterface) {
        if (mActivityContentList != null && mActivityContentList!!.size > ++mPosition) {

            navigateToMe(this@MatchingActivity, semiPath, mPosition, mActivityContentList as ArrayList)
            finish()
        } else {

            // When is_item_purchased is not set, the lock dialog is shown with single-click
            // dismissal disabled; dismissing it goes to onDismissClick.
            if(!SharedPrefManager.getInstance(this).getBooleanByKey("is_item_purchased")){
                val dialogS = LevelLockDialog()
                dialogS.setIDialogSingle(this)
                dialogS.setDismissOnSingleClick(false)
                dialogS.setIDialogDismissListener(this)
                dialogS.show(supportFragmentManager, "Matching Activity")
            } else {
                onBackPressed()
            }


        }

    }

    /**
     * Purchase callback registered in onCreate. It removes the banner and closes this level.
     */
    override fun OnItemSuccessfullyPurchased() {
        Log.d("IAP", "OnItemSuccessfullyPurchased()")
        removeBanner()
        finish()
    }

    /**
     * Closing the lock dialog routes to the same exit flow as the back button.
     */
    override fun onDismissClick(dialogInterface: DialogInterface) {
        onBackPressed()
    }

    /**
     * Replay button. It finishes, then relaunches with the same Intent, so the same module reloads
     * with a fresh shuffle.
     */
    override fun onLeftClick(dialogInterface: DialogInterface) {
        finish()
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Does not call super; back presses go through the exit dialog after the last analytics screen
     * entry is removed.
     */
    override fun onBackPressed() {
        FirebaseAnalyticsTracking.removeLastItem()
        val fromWhere = getString(R.string.matching_activities_list)
        showExitDialog(fromWhere)
    }

    /**
     * Refreshes the mute icon each time the activity returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        muteUnMuteIv.setForMuteImage(this)
    }
}
