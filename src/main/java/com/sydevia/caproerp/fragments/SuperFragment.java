/*
 * Base fragment that reaches its host by casting getActivity() to SuperActivity, keeps it in a
 * field, and passes toast text and optional flags on to it.
 */
package com.sydevia.caproerp.fragments;

import androidx.fragment.app.Fragment;

import com.sydevia.caproerp.activities.SuperActivity;

public class SuperFragment extends Fragment {
    public SuperActivity superActivity;
    protected SuperActivity getMActivity(){
        superActivity = (SuperActivity)getActivity();
        return superActivity;
    }

    public void toast(String msg, Boolean...key){
        getMActivity().toast(msg,key);
    }
}
