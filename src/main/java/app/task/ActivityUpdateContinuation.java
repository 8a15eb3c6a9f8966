/*
 * Suspended state for PatchActivity.fetchManifest. Resuming records the delivered value in result,
 * flags label and calls fetchManifest again with this object so it can continue from the saved
 * label. builder keeps a StringBuilder alive across suspensions.
 */
package app.task;

import com.velmeren.odstest.PatchActivity;

import java.net.MalformedURLException;

import org.json.JSONException;

import suspension.ContinuationBase;

public final class ActivityUpdateContinuation extends ContinuationBase {

    public final PatchActivity activity;
    public Object result;
    public int label;
    public StringBuilder builder;

    public ActivityUpdateContinuation(PatchActivity activity, ContinuationBase completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object value) throws MalformedURLException, JSONException {
        this.result = value;
        // the sign bit marks the state machine as resumed
        this.label |= Integer.MIN_VALUE;
        return this.activity.fetchManifest(this);
    }
}
