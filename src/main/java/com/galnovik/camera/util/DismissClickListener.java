/*
 * Closes the owning UpdateChecker's upgrade dialog on click; showUpgradeDialog attaches it to the
 * cancel button.
 */
package com.galnovik.camera.util;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final UpdateChecker owner;

	DismissClickListener(UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
    public void onClick(View arg0) {
       owner.dialog.dismiss();
    }

}
