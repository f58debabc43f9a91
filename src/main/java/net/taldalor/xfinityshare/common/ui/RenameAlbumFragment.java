/*
 * Screen for renaming an album. In onCreate it reads the current name and tag guid from the host
 * activity's intent. It then shows the name fully highlighted in an editable field with the
 * keyboard raised. Saving is triggered by the toolbar save item or by the keyboard's editor
 * action. It hands the new title, mCoverPath and the guid to UpdateTagService, then closes the
 * host activity. The host must be an AppCompatActivity, because setToolBar casts to it.
 */
package net.taldalor.xfinityshare.common.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.service.UpdateTagService;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class RenameAlbumFragment extends BaseFragment {

	private Context mContext;

	private Toolbar mToolBar;

	private TextView_PBA mToolBarTitle;

	private AutoCompleteTextView mAutoComplTvwAlbumTitle;

	private String mTitle;

	private String mTagGuid;

	private String mCoverPath;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// The application context stored here is what saveTitle later uses to start
		// UpdateTagService.
		mContext = getActivity().getApplicationContext();

	}

	/**
	 * Sets the toolbar and its title
	 * 
	 */
	private void setToolBar(View view) {

		// Installs the layout's toolbar as the action bar, hides its built-in title and shows Up;
		// the visible text goes into the separate toolbar_title view.
		mToolBar = (Toolbar) view.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(mToolBar);

		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setDisplayShowTitleEnabled(false);
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);

		mToolBarTitle = (TextView_PBA) view.findViewById(R.id.toolbar_title);
		mToolBarTitle.setText(R.string.rename_album_title);

	}

	@Override
	public boolean onBackPressed() {
		// Always returns false and never handles back itself.
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.save_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		switch (item.getItemId()) {

		case R.id.save_title:
			saveTitle();
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	/**
	 * Starts the service to update the tag title
	 *
	 */
	private void saveTitle() {
		String title = mAutoComplTvwAlbumTitle.getText().toString();
		// The service is started before the host finishes, so the update is not tied to this
		// screen staying open.
		UpdateTagService.startService(mContext, title, mCoverPath, mTagGuid);
		getActivity().finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values come from the extras that RenameHolderActivity.startActivity puts into the
		// intent.
		mTitle = getActivity().getIntent().getStringExtra(
				RenameHolderActivity.EXTRA_TAG_NAME);
		mTagGuid = getActivity().getIntent().getStringExtra(
				"extra_tag_guid");

	}

	private void showKeyBoard(EditText editText) {

		InputMethodManager keyboard = (InputMethodManager) mAppContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(editText, 0);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup viewContainerParent, Bundle savedInstanceState) {

		// Without this call, onCreateOptionsMenu is never invoked and the save item does not
		// appear.
		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.rename_album_layout,
				viewContainerParent, false);
		setToolBar(rootView);

		mAutoComplTvwAlbumTitle = (AutoCompleteTextView) rootView
				.findViewById(R.id.autocomplete_title);

		Spannable titleSpan = new SpannableString(mTitle);

		// The span runs from 0 to the title's length, highlighting every character; a 10-character
		// name is covered over indices 0 to 10, end excluded.
		titleSpan.setSpan(new BackgroundColorSpan(getResources().getColor(
				R.color.pba_blue_light_translucent)), 0, mTitle.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mAutoComplTvwAlbumTitle.setText(titleSpan);
		showKeyBoard(mAutoComplTvwAlbumTitle);
		mAutoComplTvwAlbumTitle
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						saveTitle();
						return true;
					}
				});
		return rootView;
	}
}
