/*
 * Fixed raw resource ID of the permissions CSV that AgreementDialogHelper loads.
 */
package jp.co.weltalin.android.common.agreement;

public final class AgreementRawResources {

    public static final int permissions = 2131099648;

}
