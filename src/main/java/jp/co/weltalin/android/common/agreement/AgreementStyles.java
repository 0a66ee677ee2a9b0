/*
 * Fixed style resource IDs. AgreementDialog passes the dialog theme constant to the Dialog
 * constructor.
 */
package jp.co.weltalin.android.common.agreement;

public final class AgreementStyles {

    public static final int AppBaseTheme                = 2131361934;
    public static final int AppTheme                    = 2131361935;
    public static final int YJCommonAgreementDialogTheme = 2131362127;

}
