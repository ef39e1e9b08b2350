/*
 * Web-content fragment that behaves exactly like CommonWebFragment, but logs each lifecycle step
 * it overrides under the "399" tag before handing off to the parent.
 */
package com.zennomex.alt399.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennomex.alt399.common.activity.CommonWebFragment;

public class MainFuncFragment extends CommonWebFragment {

    /**
     * Logs when the instance is built, which can be before it is attached to any activity.
     */
    public MainFuncFragment() {
        Log.i("399", "MainFuncFragment ----- init ");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logging comes before the super call, so each entry marks the start of that step, ahead
        // of the parent's own work.
        Log.i("399", "MainFuncFragment  -- onCreate");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("399", "MainFuncFragment  -- onCreateView");
        // The parent's view is returned as is, so any web content it builds is unchanged.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i("399", "MainFuncFragment  -- onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        Log.i("399", "MainFuncFragment  -- onResume");
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        Log.i("399", "MainFuncFragment  -- onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i("399", "MainFuncFragment  -- onDestroy");
        super.onDestroy();
    }
}
