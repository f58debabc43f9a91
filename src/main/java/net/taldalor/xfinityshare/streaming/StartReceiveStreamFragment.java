/*
 * Inflates the start_receive_stream layout and asks for options-menu callbacks. Its click handler
 * reads the clicked view's id but acts on nothing, and onBackPressed returns false.
 */
package net.taldalor.xfinityshare.streaming;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.ui.base.BaseFragment;

public class StartReceiveStreamFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.start_receive_stream, container, false);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
