/*
 * Fixed string resource IDs. The helper reads the privacy-policy label, its URL and the copied-URL
 * toast text through these.
 */
package jp.co.weltalin.android.common.agreement;

public final class AgreementStrings {

    public static final int yjcommon_agreement_app_name                     = 2131165886;
    public static final int yjcommon_agreement_privacy_policy               = 2131165887;
    public static final int yjcommon_agreement_privacy_policy_url           = 2131165888;
    public static final int yjcommon_agreement_privacy_policy_url_copied    = 2131165889;

}
