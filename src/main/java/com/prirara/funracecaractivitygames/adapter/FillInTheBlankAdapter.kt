/*
 * Fills a RecyclerView with the categories of a ModuleCategory followed by one trailing ad row,
 * whose ad comes from the hosting BaseActivity. The view type depends only on position: the last
 * position gets an AdViewHolder and every other position gets a CustomViewHolder. Rows get
 * landscape margins when the root manifest asks for them. When a category row is bound, its lock
 * state is read from the user's lockedItems and a purchase flag. A locked row has its button
 * listeners removed, while an unlocked row's three buttons open modules through openCategory or
 * start QuestionsActivity. The row position is used both as the list index and as the index into
 * the configButton per-button arrays.
 */
package com.prirara.funracecaractivitygames.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.QuestionsActivity
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.Category
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.Constants
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.ToastUtils
import com.prirara.funracecaractivitygames.utility.openCategory
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

class FillInTheBlankAdapter(private val mActivity: Activity, val listener: IAdClickListener, data: ModuleCategory, private val mRootManifest: Manifest, private val mUserManifest: UserModel?,
                            callBack: (Category) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mQuizModuleModel: ModuleCategory = data
    /**
     * This is a var, so callers can replace the callback after construction. Only the bottom
     * button's fallback branch calls it.
     */
    var onItemClick: (Category) -> Unit = callBack
    /**
     * Holds the categories followed by exactly one ad item, which is why the element type is Any.
     */
    var mActivityList = ArrayList<Any>()

    init {
        // The categories must be non-null, or the !! throws. For example, 3 categories give a size
        // of 4: positions 0 to 2 are category rows and position 3 is the ad.
        mActivityList.addAll(mQuizModuleModel.categories!!)
        // The activity must be a BaseActivity, or the cast throws while the adapter is being built.
        mActivityList.add((mActivity as BaseActivity).getAppAdItem())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            1 -> {
                val view: View = inflater.inflate(R.layout.row_quiz_category, parent, false)
                setOrientedLayout(view)
                viewHolder = CustomViewHolder(view)
            }

            2 -> {
                val item: View = inflater.inflate(R.layout.item_app_ad, parent, false)
                viewHolder = AdViewHolder(item,listener)
            }

        }
        // getItemViewType only returns 1 or 2, so a holder is always set. Any other type would
        // make this !! throw.
        return viewHolder!!
    }

    private fun setOrientedLayout(view: View) {
        // The match is exact and case-sensitive. Null or any other value leaves the inflated
        // layout as it is.
        if (mRootManifest.appOrientation != null && mRootManifest.appOrientation.equals("Landscape")) {
            val landscapeHelper: LandscapeHelper = LandscapeHelper(mActivity)


            val cl_parent: ConstraintLayout = view.findViewById(R.id.cl_parent)
            landscapeHelper.setViewMargin(cl_parent, R.dimen.landscape_05, 0, R.dimen.landscape_05, R.dimen.landscape_05)

            val btn_quiz_category_learn: Button = view.findViewById(R.id.btn_quiz_category_learn)
            landscapeHelper.setViewMargin(btn_quiz_category_learn, R.dimen.landscape_categoryQuiz_text_margin_20, 0, 0, 0)
            val btn_quiz_category_scores: Button = view.findViewById(R.id.btn_quiz_category_scores)

            landscapeHelper.setViewMargin(btn_quiz_category_scores, 0, 0, R.dimen.landscape_categoryQuiz_text_margin_20, 0)

            val iv_item_image: ImageView = view.findViewById(R.id.iv_item_image)
            // The icon is made square by using the same dimension for width and height.
            landscapeHelper.setWidthHeight(iv_item_image, R.dimen.landscape_140, R.dimen.landscape_140)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                run {
                    setOrientedLayout(holder.itemView)
                    (holder as CustomViewHolder).setData(mActivity, position)
                }
            }

            2 -> {
                run {
                    (holder as AdViewHolder).setAd((mActivity as BaseActivity).getAppAdItem())
                }
            }
        }
    }

    // 1 is a category row, 2 is the ad that always sits in the last position
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // With an empty categories list the size is 1, so position 0 is the ad.
            mActivityList.size - 1 -> 2
            else -> 1
        }
    }


    override fun getItemCount(): Int {
        return mActivityList.size
    }

    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This is an unchecked view of the mixed list, and its last element is the ad. setData is
         * only reached for view type 1, so only indices below size - 1 are read.
         */
        var list: ArrayList<Category> = mActivityList as ArrayList<Category>
        var quizRowParentRow: ConstraintLayout = itemView.findViewById(R.id.cl_parent)

        var btnLeft: Button = itemView.findViewById(R.id.btn_quiz_category_learn)
        var btnRight: Button = itemView.findViewById(R.id.btn_quiz_category_scores)
        var btnBottom: Button = itemView.findViewById(R.id.btn_quiz_category_quiz)
        var ivLock: ImageView = itemView.findViewById(R.id.lock)
        fun setData(activity: Activity, position: Int) {

            val category = list[position]
            var argQuizCategoryImage: ImageView = itemView.findViewById(R.id.iv_item_image)
            argQuizCategoryImage.setImageFromFile(category.categoryIcon, true)
            // setLocks must run before the check below, because it writes lockedGroupId on this
            // row's category.
            setLocks(position)
            // A row is locked only when it has a lockedGroupId and the "is_item_purchased"
            // preference is false. Listeners are cleared because a recycled holder may still carry
            // those of an unlocked row.
            if (list[position].lockedGroupId != null && SharedPrefManager.getInstance(activity).getBooleanByKey("is_item_purchased").not()) {
                ivLock.visibility = View.VISIBLE
                ivLock.setImageFromFile(activity.filesDir.absolutePath + "/Assets/lock-icon.png")
                btnLeft.setOnClickListener(null)
                btnBottom.setOnClickListener(null)
                btnRight.setOnClickListener(null)
            } else {


                // Each listener captures the position at bind time and reads list[position] again
                // when clicked.
                btnLeft.setOnClickListener(View.OnClickListener {
                    val item = list[position]
                    AppUtility.playSound(activity, list[position].configButton!!.buttonClickSound)
                    item.Category.let {
                        // "LearnQuiz" opens the learn module. "QuizLearn" launches
                        // QuestionsActivity instead. Any other value only plays the sound.
                        if (list[position].configButton!!.learnButtonRedirectionNavigationSequence.equals("LearnQuiz")) {

                            val isConversationEnabled = !list[position].quizCategory.isNullOrEmpty()

                            // A null entry in mLearnButton for this row, or a null Category, means
                            // nothing is opened.
                            list[position].configButton!!.mLearnButton[position]?.let { it1 ->
                                list[position].configButton!!.btnStyle.let { it2 ->
                                    list[position].configButton!!.buttonClickSound.let { it3 ->
                                        item.Category?.let { it4 -> activity.openCategory(Constants.LEARN_MODULE, isConversationEnabled, item.Category.toString(), item.categoryIcon, it1, it2, it3, position,it4) }
                                    }
                                }
                            }
                        } else if (list[position].configButton!!.learnButtonRedirectionNavigationSequence.equals("QuizLearn")) {

                            // Every module whose QuizModuleId matches is kept, and only the first
                            // is sent. If quizmodule is null or nothing matches, the click does
                            // nothing.
                            val dependentQuiz = item.quizmodule?.filter { it.QuizModuleId == item.dependentQuizModule }
                            if (!dependentQuiz.isNullOrEmpty()) {
                                activity.startActivity(Intent(activity, QuestionsActivity::class.java).apply {
                                    putExtra(Constants.EXTRA_QUIZ_MODULE_MODEL, dependentQuiz.first())
                                    putExtra(Constants.EXTRA_MODULE_NAME, Constants.KEY_QUIZ_MODULE)
                                    putExtra(Constants.EXTRA_IS_HAS_CONVERSATION, false)
                                    putExtra(Constants.EXTRA_CELL_BACKGROUND_NAME, item.cellImage)
                                    putExtra(Constants.EXTRA_BUTTON_STYLE, item.configButton!!.btnStyle)
                                    putExtra(Constants.EXTRA_BUTTON_BACKGROUND_NAME, item.configButton!!.mBackgroundTray[position]?.fileName)
                                })
                            }

                        }

                    }
                })


                btnBottom.setOnClickListener(View.OnClickListener {
                    val item = list[position]
                    AppUtility.playSound(activity, list[position].configButton!!.buttonClickSound)
                    // A non-empty dependentQuizLink selects a quiz by QuizName. A link with no
                    // matching quiz shows an error toast.
                    if (
                        list[position].configButton!!.dependentQuizLink != null && list[position].configButton!!.dependentQuizLink.isNullOrEmpty().not()
                    ) {

                        var dependentQuizLink = list[position].configButton!!.dependentQuizLink
                        val dependentQuiz = item.quizmodule?.filter { it.QuizName.equals(dependentQuizLink) }
                        if (!dependentQuiz.isNullOrEmpty()) {
                            activity.startActivity(Intent(activity, QuestionsActivity::class.java).apply {
                                putExtra(Constants.EXTRA_QUIZ_MODULE_MODEL, dependentQuiz.first())
                                putExtra(Constants.EXTRA_MODULE_NAME, Constants.KEY_QUIZ_MODULE)
                                putExtra(Constants.EXTRA_IS_HAS_CONVERSATION, false)
                                putExtra(Constants.EXTRA_CELL_BACKGROUND_NAME, item.cellImage)
                                putExtra(Constants.EXTRA_BUTTON_STYLE, item.configButton?.btnStyle)
                                putExtra(Constants.EXTRA_BUTTON_BACKGROUND_NAME, item.configButton?.mBackgroundTray?.get(position)?.fileName)
                            })
                        } else {


                            ToastUtils.errorToast(activity, "There is not quiz linked to selected category.")

                        }
                    } else {
                            // The callback fires even when Category is empty and no module is
                            // opened.
                            onItemClick(list[position])
                            if(!list[position].Category.isNullOrEmpty()) {
                                // Because this sits inside the non-empty check, the conversation
                                // flag passed here is always true.
                                activity.openCategory(Constants.GIVE_QUIZ_MODULE, list[position].Category.isNullOrEmpty().not(), list[position].Category!!, list[position].categoryIcon, list[position].configButton?.mQuizButton!![position], list[position].configButton?.btnStyle!!, list[position].configButton?.buttonClickSound!!, position = position,item.questionOrConversation)
                            }
                    }

                })




                btnRight.setOnClickListener(View.OnClickListener {
                    AppUtility.playSound(activity,list[position].configButton!!.buttonClickSound)
                    // When the result sequence is null, nothing opens. The same string is passed
                    // both as the category name and as the last argument.
                    list[position].configButton!!.resultButtonRedirectionNavigationSequence?.let { it1 ->
                        activity.openCategory(Constants.SCORE_MODULE, false, it1, list[position].categoryIcon,list[position].configButton?.mScoresButton!![position],list[position].configButton?.btnStyle!!,list[position].configButton?.buttonClickSound!!,position,it1)
                    }
                })
                // A recycled holder may have shown the lock, so an unlocked row hides it
                // explicitly.
                ivLock.visibility = View.GONE

            }
            // The listener is set on every bind, but the toast only shows while the lock icon is
            // visible.
            ivLock.setOnClickListener {

                if(ivLock.visibility == View.VISIBLE) {
                    ToastUtils.errorToast(itemView.context, itemView.context.resources.getString(R.string.ErrorMessageCannotAccessFullVersion))
                }
            }
            quizRowParentRow.setBackgroundFromFile(list[position].cellImage, true)
            // Each button takes this row's configButton: buttonName[0], [1] and [2] in turn.
            btnLeft.setConfigButton(category, 0)
            btnRight.setConfigButton(category, 1)
            btnBottom.setConfigButton(category, 2)

        }

        /**
         * Here position is the button index from 0 to 2, not the row position, and it shadows that
         * name.
         */
        private fun Button.setConfigButton(category: Category, position: Int) {

            this.setStyle(category.configButton!!.buttonName[position], category.configButton!!.style, true, AppUtility.getBiggerFontSize(mActivity))

            this.setBackgroundFromFile(category.configButton?.buttonImage, true)

        }

        private fun setLocks(position: Int) {
            // Example: "com.prirara.englishcomprehension" becomes
            // "prirara.englishcomprehension". A name without the prefix is left unchanged.
            val apkName = mActivity.packageName.removePrefix("com.")

            // The two listed package names match a locked item on subFolderNum; every other
            // package matches on folderNum.
            when (apkName) {
                "prirara.englishcomprehension", "paid.prirara.englishcomprehension" -> {
                    mUserManifest?.lockedItems?.forEach {
                        // Returning stops at the first match. If nothing matches, the last
                        // checkLocks call leaves lockedGroupId null. If the user model or
                        // lockedItems is null, the previous lockedGroupId is kept.
                        if (checkLocks(it.subFolderNum, it.groupId, position)) return
                    }
                }

                else -> {
                    mUserManifest?.lockedItems?.forEach {
                        if (checkLocks(it.folderNum, it.groupId, position)) return

                    }
                }
            }
        }

        private fun checkLocks(folder: String, groupId: String, position: Int): Boolean {

            // Folder numbers count from 1, so the row at position 2 matches folder "3" and gets
            // that item's groupId.
            if (folder.equals((position + 1).toString())) {

                list[position].lockedGroupId = groupId
                return true
            } else {
                list[position].lockedGroupId = null

            }
            return false
        }
    }

}
