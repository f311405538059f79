/*
 * Lists quiz categories in a RecyclerView and ends the list with an app ad cell. The init block
 * appends an extra QuizCategory carrying the ad item to the caller's category list, and
 * getItemViewType treats the final index as that ad. Each category row loads its icon and
 * backgrounds from files and checks the user manifest for a locked group. It then either shows a
 * lock icon with its three buttons disabled, or wires Learn, Quiz and Scores click listeners. In
 * landscape, rows get extra margins and a larger icon when their views are created.
 */
package com.prirara.funracecaractivitygames.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.models.QuizCategory
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

class QuizCategoryAdapter(
    mActivity: Activity, val listener: IAdClickListener, data: ModuleQuizCategory,
    mRootManifest: Manifest,
    mUserManifest: UserModel?, callBack: ((QuizCategory) -> Unit)
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val activity: Activity = mActivity
    private val mQuizModuleModel: ModuleQuizCategory
    private val rootManifest: Manifest
    /**
     * Same list object as the module's quizCategories, so it includes the appended ad entry and
     * holds the lockedGroupId cached for each row.
     */
    private val mQuizList: List<QuizCategory>?
    private val userManifest: UserModel?
    var onItemClick:((QuizCategory)->Unit)?=null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var mViewHolder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(parent.context)
        // Type 1 inflates a category row and type 2 the ad cell; any other value leaves the holder
        // null and throws NullPointerException below.
        when (viewType) {
            1 -> {
                val v1 = inflater.inflate(R.layout.row_quiz_category, parent, false)
                setOrientedLayout(v1)
                mViewHolder = CustomViewHolder(v1)
            }
            2 -> {
                val v2: View = inflater.inflate(R.layout.item_app_ad, parent, false)
                mViewHolder = AdViewHolder(v2, listener)
            }
        }
        if (mViewHolder == null) throw NullPointerException()
        return mViewHolder
    }

    private fun setOrientedLayout(view: View) {
        // Only an exact "Landscape" applies the margins and the icon size; otherwise the row keeps
        // the layout's own dimensions.
        if (rootManifest.appOrientation != null && rootManifest.appOrientation
                .equals("Landscape")
        ) {
            val helper = LandscapeHelper(activity)
            var cl_parent = view.findViewById<ConstraintLayout>(R.id.cl_parent)
            // Each setViewMargin call passes dimension resource ids, with 0 in the slots that get
            // no margin.
            helper.setViewMargin(
                cl_parent,
                R.dimen.landscape_05,
                0,
                R.dimen.landscape_05,
                R.dimen.landscape_05
            )

            var btn_learn = view.findViewById<Button>(R.id.btn_quiz_category_learn)
            helper.setViewMargin(
                btn_learn,
                R.dimen.landscape_categoryQuiz_text_margin_20,
                0,
                0,
                0
            )
            var btn_score = view.findViewById<Button>(R.id.btn_quiz_category_scores)
            helper.setViewMargin(
                btn_score,
                0,
                0,
                R.dimen.landscape_categoryQuiz_text_margin_20,
                0
            )

            var iv_quiz_icon = view.findViewById<ImageView>(R.id.iv_item_image)
            helper.setWidthHeight(
                iv_quiz_icon,
                R.dimen.landscape_140,
                R.dimen.landscape_140
            )


        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                val viewHolder = holder as CustomViewHolder
                viewHolder.setData(activity, mQuizModuleModel, position)
            }
            2 -> (holder as AdViewHolder).setAd((activity as BaseActivity).getAppAdItem())
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with four categories, the init block makes the list five long, so positions 0
        // to 3 are rows and position 4 is the ad. This assumes quizCategories is non-null, because
        // !! throws otherwise.
        return if (position == mQuizModuleModel.quizCategories!!.size - 1) 2 else 1
    }

    override fun getItemCount(): Int {
        return mQuizModuleModel.quizCategories?.size ?: 0
    }

    /**
     * Scans the user's locked items for one whose subFolderNum equals the 1-based position, so
     * position 2 matches "3". The first match stores its groupId on the category and returns. Each
     * non-matching item before it resets lockedGroupId to null, so if nothing matches the value
     * ends as null.
     */
    private fun setLocks(position: Int) {
        if (userManifest != null && userManifest!!.lockedItems != null) {
            for (items in userManifest!!.lockedItems) {
                if (items.subFolderNum.equals(
                        (position + 1).toString()
                    )
                ) {
                    mQuizList?.get(position)?.lockedGroupId = items.groupId
                    return
                } else
                    mQuizList?.get(position)?.lockedGroupId=null
            }
        }
    }

   inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var quizRowParentRow: ConstraintLayout
        var btnLeft: Button
        var btnRight: Button
        var btnBottom: Button
        var ivLock: ImageView
        fun setData(
            activity: Activity,
            data: ModuleQuizCategory,
            position: Int
        ) {
            if (data.quizCategories != null) {
                val quizCatModel = data.quizCategories!![position]
                if (quizCatModel != null) {
                    val ivIcon = itemView.findViewById<ImageView>(R.id.iv_item_image)
                    ivIcon.setImageFromFile(quizCatModel.quizIcon, true)
                }
            }
            // The lookup runs only while no group id is cached, so a row already found locked
            // keeps its id without rescanning.
            if (mQuizList?.get(position)?.lockedGroupId == null || mQuizList!![position].lockedGroupId.equals("")) {
                setLocks(position)
            }
            // A row counts as locked only when it has a group id and the is_item_purchased
            // preference is false; once that flag is set, every row is unlocked.
            if (mQuizList?.get(position)?.lockedGroupId != null && !SharedPrefManager.getInstance(activity)
                .getBooleanByKey(
                    "is_item_purchased"
                )
            ) {
                ivLock.setImageFromFile(
                    activity.filesDir.absolutePath + "/Assets/lock-icon.png"
                )
                // Clearing the listeners matters because holders are recycled and may still carry
                // listeners from an unlocked row.
                btnLeft.setOnClickListener(null)
                btnRight.setOnClickListener(null)
                btnBottom.setOnClickListener(null)
            } else {
                //Learn
                btnLeft.setOnClickListener(LearnClickListener(data, position, activity))
                //Advance to Quiz
                btnBottom.setOnClickListener(QuizClickListener(data, position, activity))
                //Scores
                btnRight.setOnClickListener(ScoresClickListener(data, position, activity))
                // Clears any lock image left on a recycled holder.
                GlideApp.with(activity).clear(ivLock)
            }
            // The lock listener is set in both branches, so tapping the lock icon works whether or
            // not the row is locked.
            ivLock.setOnClickListener(LockClickListener(this, data, position))
            quizRowParentRow.setBackgroundFromFile(data.cellImage, true)
            // Indices 0, 1 and 2 pick the left, right and bottom button names from
            // configButton.buttonName, which must hold at least three entries.
            setConfigButton(btnLeft, data, 0)
            setConfigButton(btnRight, data, 1)
            setConfigButton(btnBottom, data, 2)
        }

        private fun setConfigButton(
            button: Button,
            data: ModuleQuizCategory,
            position: Int
        ) {
            button.setStyle(
                data.configButton.buttonName[position],
                data.configButton.style, true,
                AppUtility.getBiggerFontSize(activity)
            )
            button.setBackgroundFromFile(
                data.configButton.buttonImage,
                true
            )
        }

        init {
            quizRowParentRow = itemView.findViewById(com.prirara.mathaddition.R.id.cl_parent)
            btnLeft = itemView.findViewById(com.prirara.mathaddition.R.id.btn_quiz_category_learn)
            btnRight = itemView.findViewById(com.prirara.mathaddition.R.id.btn_quiz_category_scores)
            btnBottom = itemView.findViewById(R.id.btn_quiz_category_quiz)
            ivLock = itemView.findViewById(R.id.lock)
        }
    }

    init {
        val quizCategory: QuizCategory = QuizCategory()
        // The placeholder category carries only the current app ad item.
        quizCategory.appAd = (mActivity as BaseActivity).getAppAdItem()
        mQuizModuleModel = data
        rootManifest = mRootManifest
        mQuizList = data.quizCategories
        // The last row is the ad cell
        (data.quizCategories as ArrayList<QuizCategory>).add(quizCategory)
        userManifest = mUserManifest
        onItemClick=callBack
    }
}
