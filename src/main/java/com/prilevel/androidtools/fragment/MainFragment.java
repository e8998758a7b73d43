/*
 * Base fragment for screens hosted by a ControllerActivity. onCreate captures the host activity,
 * which then serves as context, title target, progress indicator and source of the service-bound
 * TCP client, and logs a content-view event. A flag tracks whether the fragment is started, and
 * the progress helpers are ignored while it is not. Activity results, permission results and
 * service connection are passed on to child fragments through Functions. Fluent setters hold
 * per-screen options such as animation type and save, lock and back-to-first flags.
 */
package com.prilevel.androidtools.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.prilevel.androidtools.Answers;
import com.prilevel.androidtools.activity.ControllerActivity;
import com.prilevel.androidtools.constants.EnumConstants;
import com.prilevel.androidtools.controller.FragmentController;
import com.prilevel.androidtools.dialog.MainDialog;
import com.prilevel.androidtools.interfaces.ANIMATION_TYPE;
import com.prilevel.androidtools.interfaces.FRAGMENT;
import com.prilevel.androidtools.interfaces.ServiceActivity;
import com.prilevel.androidtools.network.TCPClient;
import com.prilevel.androidtools.tools.Functions;

public abstract class MainFragment extends Fragment {

    /**
     * Set in onCreate; setTitle, getDialog and onStop dereference it and fail if called before
     * then.
     */
    private ControllerActivity<?>		controllerActivity;

    protected View 							main = null;
    protected FragmentController 			fragmentController = FragmentController.getInstance();

    private ANIMATION_TYPE					animationType 		= EnumConstants.ANIMATION_TYPE.RIGHT_TO_LEFT;
    private boolean							isSaveInstance 		= true;
    private boolean							backToFirst 		= false;
    private boolean							isLocked 			= false;

    protected boolean isActive = false;

    public abstract FRAGMENT get();

    public boolean onBackPressed() {
        return false;
    }

    public ControllerActivity<?> getControllerActivity() {
        return controllerActivity;
    }

    public ANIMATION_TYPE getAnimationType() {
        return animationType;
    }

    public MainFragment setAnimationType(ANIMATION_TYPE animationType) {
        this.animationType = animationType;
        return this;
    }

    public boolean isSaveInstance() {
        return isSaveInstance;
    }

    public MainFragment setSaveInstance(boolean isSaveInstance) {
        this.isSaveInstance = isSaveInstance;
        return this;
    }

    public boolean isBackToFirst() {
        return backToFirst;
    }

    public MainFragment setBackToFirst(boolean backToFirst) {
        this.backToFirst = backToFirst;
        return this;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public MainFragment setLocked(boolean locked) {
        isLocked = locked;
        return this;
    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is a ControllerActivity; any other activity throws ClassCastException
        // here.
        controllerActivity = (ControllerActivity<?>) getActivity();

        // requireContext inside goes through the overridden getContext, which now returns
        // controllerActivity.
        logContentEvent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        main = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        isActive = false;
        super.onStop();
        // Calls the activity directly, since isActive is already false and the guarded
        // stopProgress would do nothing.
        controllerActivity.stopProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the fragments held by this fragment's child manager.
        Functions.getInstance().onActivityResultToFragments(getChildFragmentManager(), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Functions.getInstance().onRequestPermissionsResultToFragments(getChildFragmentManager(), requestCode, permissions, grantResults);
    }

    public void onServiceConnected(){
        Functions.getInstance().onServiceConnectedToFragments(getChildFragmentManager());
    }

    @Override
    public Context getContext(){
        // Before onCreate the framework's own context is returned.
        if(controllerActivity == null) return super.getContext();
        return controllerActivity;
    }
    /**
     * Subclasses may override to change the logged event, or return null to log nothing.
     */
    public Bundle getContentEvent(){
        Bundle bundle = new Bundle();
        bundle.putString("type", "Fragment");
        bundle.putString("name", getClass().getSimpleName());
        return bundle;
    }
	
	protected <T extends TCPClient<?, ?,?> > T getTcpClient(){
		// Unchecked: the caller's T must match the activity's client type; without a
		// ServiceActivity host this returns null.
		return getServiceActivity() != null ? getServiceActivity().getTcpClient() : null;
	}

    public void setTitle(final CharSequence title){
        controllerActivity.setTitle(title);
    }

    public void setTitle(final int idTitle){
        controllerActivity.setTitle(idTitle);
    }

    public ServiceActivity getServiceActivity(){
        return controllerActivity instanceof ServiceActivity ? (ServiceActivity) controllerActivity : null;
    }

    public MainDialog getDialog(){
        final Fragment fragment = controllerActivity.getSupportFragmentManager().findFragmentByTag(MainDialog.TAG);
        // Finds whichever dialog was added to the activity's manager under MainDialog.TAG, so only
        // one tagged dialog is tracked at a time.
        return fragment != null ? (MainDialog) fragment : null;
    }

    protected void startProgress(){
        // Ignored unless the fragment is between onStart and onStop.
        if(isActive) controllerActivity.startProgress();
    }

    protected void stopProgress(){
        if(isActive) controllerActivity.stopProgress();
    }

    private void logContentEvent(){
        final Bundle bundle = getContentEvent();
        if(bundle != null) Answers.logContentView(requireContext(), bundle);
    }
}
