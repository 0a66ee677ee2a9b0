/*
 * Receives the user's choice: AgreementDialogHelper calls onAgree or onDisagree from the dialog's
 * two button handlers.
 */
package jp.co.weltalin.android.common.agreement;

public interface AgreementCallback {
    void onAgree();

    void onDisagree();
}
