/*
 * Fixed layout resource IDs for the dialog and for each permission row that AgreementDialog
 * inflates.
 */
package jp.co.weltalin.android.common.agreement;

public final class AgreementLayouts {

    public static final int yjcommon_agreement_dialog                = 2130903222;
    public static final int yjcommon_agreement_permission_row        = 2130903223;

}
