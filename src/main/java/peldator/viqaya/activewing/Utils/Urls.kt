/*
 * Holds the server endpoint addresses the app calls, each built once by appending a path or an
 * api.php query to BASE_URL. Most endpoints go through api.php and differ only in the value of the
 * i parameter; a few name static JSON files or a separate script. The values are computed when the
 * object is first accessed, so the base-URL property must be set before any code touches Urls, or
 * later changes are not seen.
 */
package peldator.viqaya.activewing.Utils

object Urls {
    /**
     * The server's base, read from the JVM system property viqaya.base_url so that runs and tests
     * point the app at this machine; the real server is the default.
     */
    val BASE_URL: String = System.getProperty("viqaya.base_url", "https://app.example/_APP/")
    /**
     * Each URL is a plain concatenation, so BASE_URL must end with a slash; without one, the last
     * path segment of the base would run into api.php.
     */
    val GET_PROFILE = BASE_URL+"api.php?i=get_member_data"
    val REGISTER = BASE_URL+"api.php?i=user_reg"
    val EVENT_LIST = BASE_URL+"api.php?i=event_list"
    val ATTENDED_EVENT = BASE_URL+"api.php?i=completed_tasks"
    val EVENT_DETAIL = BASE_URL+"api.php?i=event_details"
    val EVENT_LIST_DROPDOWN = BASE_URL+"api.php?i=list_event_slim"
    val SUB_EVENT_LIST_DROPDOWN = BASE_URL+"api.php?i=list_sub_event_slim"
    val ATTENDANCE = BASE_URL+"api.php?i=attendance"
    val VIEW_REGISTERED_MEMBERS_IN_EVENT = BASE_URL+"api.php?i=view_mem_event"
    val VIEW_UN_ATTENDED_MEMBERS = BASE_URL+"api.php?i=view_unattended_mem"
    val VIEW_EVENT_DETAILS = BASE_URL+"api.php?i=view_event_detail"
    val VERIFY_OTP = BASE_URL+"api.php?i=otp_validate"
    val VIEW_ALL_MEMBERS = BASE_URL+"api.php?i=members"
    val GET_MEMBER_DETAILS = BASE_URL+"api.php?i=member_data"
    val DISTRICT_LIST = BASE_URL+"api.php?i=get_dist_list"
    val NOTIFICATIONS = BASE_URL+"api.php?i=notifications"
    val SEND_NOTIFICATIONS = BASE_URL+"api.php?i=send_notifications"
    /**
     * This one targets a separate script rather than an api.php action.
     */
    val SEND_SMS = BASE_URL+"send_sms.php"
    val LIST_NOTIFICATION = BASE_URL+"api.php?i=list_notifications"
    val DELETE_NOTIFICATION = BASE_URL+"api.php?i=delete_notifications"
    val GET_EVENT_LIST_DISTRICT = BASE_URL+"api.php?i=list_event"
    val REGISTER_CANCEL_EVENT = BASE_URL+"api.php?i=event_handle"
    /**
     * These four address static JSON files under the base rather than api.php actions.
     */
    val DISTRICT_MENU = BASE_URL+"district.json"
    val STATE_MENU = BASE_URL+"state.json"
    val MEMBER_MENU = BASE_URL+"member.json"
    val VERSION_CHECKER = BASE_URL+"update.json"
    val DELETE_QUESTION = BASE_URL+"api.php?i=delete_question"
    val ACTIVATE_QUESTION = BASE_URL+"api.php?i=activate_question"
    val DEACATIVATE_QUESTION = BASE_URL+"api.php?i=deactivate_question"
    val ANSWER_QUESTIONS = BASE_URL+"api.php?i=answer"
    val LIST_ASKED_QUESTION = BASE_URL+"api.php?i=list_questions"
    val ASK_QUESTION = BASE_URL+"api.php?i=ask_questions"
    val CREATE_EVENT = BASE_URL+"api.php?i=create_event"
    val ATTENDED_MEMBERS = BASE_URL+"api.php?i=view_attended_mem"
    val EDIT_MEMBER_DETAILS = BASE_URL+"api.php?i=update_member"
    val GET_QUESTIONS = BASE_URL+"api.php?i=question"
    val EDIT_QUESTION = BASE_URL+"api.php?i=edit_question"
    val VIEW_ANSWER = BASE_URL+"api.php?i=view_answers_a_quest"
    val CREATE_SUB_EVENT = BASE_URL+"api.php?i=create_sub_event"
}
