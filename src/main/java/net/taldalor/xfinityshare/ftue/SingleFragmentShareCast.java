package net.taldalor.xfinityshare.ftue;

/**
 * The share-cast tutorial page shown on its own (Cast2TVFTUEHolderActivity) rather than in the
 * tutorial's pager: with no pager to make it visible, it plays its video and text while the screen
 * is resumed.
 */
public class SingleFragmentShareCast extends FragmentShareCast {

    public SingleFragmentShareCast() {
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserVisibleHint(true);
    }

    @Override
    public void onPause() {
        setUserVisibleHint(false);
        super.onPause();
    }
}
