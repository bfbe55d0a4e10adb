// Stand-in for the AndroidX ComponentActivity base: an Activity that is a LifecycleOwner and routes permission results.
package view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.permission.PermissionDialogBuilder;

public class ViewHost extends Activity implements LifecycleOwner {
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    // The permission request waiting for its answer, if any.
    public PermissionDialogBuilder pendingPermission;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    // Up events go out after the platform callback, down events before it.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        deliverPermissionResult(requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        deliverPermissionResult(requestCode);
    }

    // Hands the answer to the pending request once, then forgets it.
    private void deliverPermissionResult(int requestCode) {
        PermissionDialogBuilder pending = pendingPermission;
        if (requestCode == PermissionDialogBuilder.REQUEST_CODE && pending != null) {
            pendingPermission = null;
            pending.onResult();
        }
    }
}
