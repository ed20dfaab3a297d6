/*
 * Base class for the app's fragments. It ties each fragment to the hosting CoreMainActivity on
 * attach and asks that activity to show matching UI once the activity is created. It builds slide
 * transitions whose start and end positions come from the real screen width. The TV communicator,
 * mapper and EPG controller singletons are held as fields, and two static fields are shared by all
 * subclasses.
 */
package com.milatia.core.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.milatia.core.epg.EPGController;
import com.milatia.core.main.CoreMainActivity;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.vox.milatia.R;

public abstract class BaseFragment extends Fragment
{
    protected CoreMainActivity activity;
    protected FragmentTransaction fragmentTransaction;

    protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
    protected Mapper mapper = Mapper.getInstance();
    protected EPGController epgController = EPGController.getInstance();

    public static BaseFragment currMainTabFragment;

    public static BaseFragment currFragment;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host is any other activity. It must run here
        // because onActivityCreated uses this field.
        this.activity = (CoreMainActivity) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // This depends on the activity field set in onAttach, which the framework calls earlier.
        activity.showRelatedUIForFragment(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public android.animation.Animator onCreateAnimator (int transit, boolean enter, int nextAnim)
    {
        AnimatorSet mainFragmentAnimatorSet = null;
        // A nextAnim of 0 means no animation resource was given, so this returns null.
        if(nextAnim != 0)
        {
            /////Add appear-disappear animation to fragment
            mainFragmentAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(),nextAnim);

            // This assumes the first child is an ObjectAnimator. The branches below overwrite its
            // XML values. For example, with a width of 1920, fragment_left_to_mid runs from -1920
            // to 0, sliding in from the left edge.
            ObjectAnimator animation = (ObjectAnimator) mainFragmentAnimatorSet.getChildAnimations().get(0);

            if(nextAnim == R.anim.fragment_left_to_mid)
            {
                animation.setFloatValues(-CoreMainActivity.REAL_SCREEN_WIDTH, 0);
            }
            else if(nextAnim == R.anim.fragment_mid_to_left)
            {
                animation.setFloatValues(0,-CoreMainActivity.REAL_SCREEN_WIDTH);
            }
            else if(nextAnim == R.anim.fragment_mid_to_right)
            {
                animation.setFloatValues(0, CoreMainActivity.REAL_SCREEN_WIDTH);
            }
            else if(nextAnim == R.anim.fragment_right_to_mid)
            {
                animation.setFloatValues(CoreMainActivity.REAL_SCREEN_WIDTH, 0);
            }

            mainFragmentAnimatorSet.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {

                }

                @Override
                public void onAnimationEnd(Animator animator)
                {

                    // The flag is set only when the whole set ends and is never reset here.
                    CoreMainActivity.animationFinished = true;
                }
            });

        }

        return mainFragmentAnimatorSet;
    }

}
