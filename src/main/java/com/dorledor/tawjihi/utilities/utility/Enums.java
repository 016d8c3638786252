/*
 * Collects the app's enum types as nested members, referenced as Enums.X. Each enum holds only
 * constants, with no fields or methods, so a value is identified by its constant's name and
 * position. name() returns the identifier exactly as written, including mixed case and
 * underscores. ordinal() follows declaration order, so renaming or reordering constants changes
 * any value derived from either.
 */
package com.dorledor.tawjihi.utilities.utility;

public class Enums {

    /**
     * The constants are lower case and valueOf is case-sensitive. For example, valueOf("admob")
     * returns admob, while valueOf("AdMob") throws IllegalArgumentException.
     */
    public enum ADSModes {
        firebase, atd, admob, undefined
    }

    /**
     * Shares its simple name with the Analytics class in this package, so code that sees both must
     * write this one as Enums.Analytics. The constants mix screen names ending in _Activity with
     * action names such as Click or Follow.
     */
    public enum Analytics {
        Profile_Activity, Feeds_Activity, Splash_Activity, Sign_In_Activity, Main_Menu, Notes_Activity, Schedule_Activity, Marks_Activity, Homeworks_Activity, Calendar_Activity, Offers_Activity, Firebase_Offers_Activity, Community_Activity, Chat_Activity, Group_Activity, About_Activity, Advertisements_Activity, New_Version_Dialog, Community_Students_Activity, Community_Groups_Activity, Community_Courses_Activity, Community_Links_Activity, Notification_Activity, Settings_Activity, Messages_Activity, Notifications_Activity, News_Activity, Announcement_Activity, Facebook_Activity, YouTube_Activity, Twitter_Activity, Feeds_Links_Activity, Web_Activity, More_Services_Activity, My_Notes_Activity, My_Photos_Activity, My_Videos_Activity, Add_Link_Activity, Courses_Activity, Contributions_Activity, Exams_Activity, Student_Activity, More_Activity, Search_Activity, My_Note_Activity, Sign_Up, Sign_In, Sign_Out, Later, Update_Profile, Open_Message, Delete_Message, Open_Notification, Delete_Notification, University_Feed, Social_Media_Feed, Send_Message, Impression, Click, Rate_Up, Rate_Down, Follow, Unfollow, Visit_Profile, Load_Group, Join_Group, Leave_Group, Show_More_Students, Show_More_Groups, Show_More_Courses, Search_Students, Search_Groups, Search_Courses, Share_Application, Join_Suggestions_Group, Notification, Show, Open, Dismiss, Update_Now, Update_Later, Show_Actions, Show_Notifications, Show_Follow, Show_Status, Enable_Sound, Disable_Sound, Hide_Actions, Hide_Notifications, Hide_Follow, Hide_Status, Show_Notifications_At_Start, Show_Notifications_At_8, Show_Notifications_At_12_And_18, More_News_Link, More_Announcements_Link, More_Facebook_Link, More_YouTube_Link, More_Twitter_Link, Link_View, Link_Click, View, Block, Unblock, Sponsor, Connect_With_Us, NS_Calendar_Activity, NS_Exams_Activity, NS_Homeworks_Activity, NS_Marks_Activity, NS_Messages_Activity, NS_Notifications_Activity, NS_WebView_Activity, NS_Services_Activity, Extra_Materials_Activity, Extra_Links_Activity, Add_Materials_Activity, Books_Activity, Darsak_Activity, WebViews_Activity, RAMP_Activity, UNICEF_Activity, JOAcademy_Activity, Materials_Activity, Disabilities_Activity, Books_Download_Activity, Books_Browse_Activity, Darsak_Dates_Activity, Darsak_Subjects_Activity, Electronic_Teacher_Activity, Awa2el_Activity, RAMP_Reading_Activity, RAMP_Mathematics_Activity, RAMP_Teachers_Activity, UNICEF_Video_Activity, UNICEF_Students_Activity, UNICEF_Teachers_Activity, Materials_MOE_Activity, Materials_Users_Activity, Disability_Video_Activity, Disability_Books_Activity, Disability_Audio_Activity, Open_Course, Open_Video, Save_Video, Rate_Video, Share_Video, Open_Material, Download_Material, Save_Material, Rate_Material, Share_Material, Add_Material, Edit_Material, Delete_Material
    }

    public enum Field {
        views, rate, saves, downloads, ratings, shares
    }

    public enum Screen {
        profile, materials, feeds, community, notes
    }

    /**
     * The constants use lower camel case, so "nationalId" resolves through valueOf but
     * "NationalId" throws.
     */
    public enum StudentField {
        nationalId, password, name, secondaryName, email, secondaryEmail, school, faculty, major, grade, branch, image, token, city, phone, secondaryPhone, gender, birthday, graduationYear, imsi, hideActions, showNotifications, showFollow, showStatus, enableSound, notificationTime, schedule, marks, plan, data, firebaseId, order, signUpDate, type, link1, link2, district, userType, course
    }

    /**
     * Adding a constant anywhere but the end shifts the ordinals of every constant after it.
     */
    public enum Tab {
        add, links, books, jo, webviews, unicef, ramp, darsak, disabilities
    }

    /**
     * The trailing comma after Calendar is legal Java and adds no constant.
     */
    public enum TableName {
        Feeds, Schedule, Years, Semesters, Marks, Plan, Calendar,
    }
}
