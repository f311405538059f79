/*
 * Click handlers for the rows of a quiz category list. The base class plays the selection sound
 * and then opens LearnAndQuizActivity on quiz position of data, passing the mode as its Int code.
 * The three subclasses only fix that mode. LockClickListener opens nothing; it only explains a
 * lock.
 */
package com.prirara.funracecaractivitygames.adapter

import android.app.Activity
import android.view.View

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.ToastUtils

/** Opens quiz [position] of [data] in [quizType] with the click sound (QuizCategoryAdapter rows). */
open class OpenQuizClickListener(
    private val data: ModuleQuizCategory, private val position: Int,
    private val activity: Activity, private val quizType: QuizType
) : View.OnClickListener {
    /**
     * The sound starts before navigation, so it plays while the next screen opens.
     */
    override fun onClick(v: View?) {
        MusicUtility(activity).onSelection()
        LearnAndQuizActivity.navigateToMe(activity, data, position, quizType.quizType)
    }
}

/**
 * Each of these three only supplies the QuizType; the click behaviour is the base class's.
 */
class LearnClickListener(data: ModuleQuizCategory, position: Int, activity: Activity) :
    OpenQuizClickListener(data, position, activity, QuizType.LEARN)

class QuizClickListener(data: ModuleQuizCategory, position: Int, activity: Activity) :
    OpenQuizClickListener(data, position, activity, QuizType.QUIZ)

class ScoresClickListener(data: ModuleQuizCategory, position: Int, activity: Activity) :
    OpenQuizClickListener(data, position, activity, QuizType.SCORES)

/** The lock of a locked row says why nothing opens. */
class LockClickListener(
    private val holder: QuizCategoryAdapter.CustomViewHolder,
    private val data: ModuleQuizCategory, private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = holder.itemView.context
        // The toast shows only when the row has a locked group and the purchase flag is false. In
        // every other case the tap does nothing.
        if (data.quizCategories?.get(position)?.lockedGroupId != null &&
            !SharedPrefManager.getInstance(context).getBooleanByKey("is_item_purchased")
        ) {
            ToastUtils.errorToast(context, context.getString(R.string.ErrorMessageCannotAccessFullVersion))
        }
    }
}
