/*
 * Display switches read by ApiResponseHandler, all true by default. showNetworkHint governs the
 * failure toast, showLoginPrompt the login screen for login-related statuses, and showErrorToast
 * the toast of unknown statuses. Without an instance passed to setConfig, none of these are shown.
 */
package unnamed;

public class RequestOptions {
        private boolean showErrorToast = true;
        private boolean showLoginPrompt = true;
        private boolean showNetworkHint = true;
        public boolean getShowErrorToast() {
            return showErrorToast;
        }
        public void setShowErrorToast(boolean showErrorToast) {
            this.showErrorToast = showErrorToast;
        }
        public boolean getShowLoginPrompt() {
            return showLoginPrompt;
        }
        public void setShowLoginPrompt(boolean showLoginPrompt) {
            this.showLoginPrompt = showLoginPrompt;
        }
        public boolean getShowNetworkHint() {
            return showNetworkHint;
        }
        public void setShowNetworkHint(boolean showNetworkHint) {
            this.showNetworkHint = showNetworkHint;
        }


    }
