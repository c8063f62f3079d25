// Stand-in for the AIHelp customer-support service (not served): told when the service is ready.
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized(boolean success, String errInfo);
}
