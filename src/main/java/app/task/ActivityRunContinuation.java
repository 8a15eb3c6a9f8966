/*
 * Holds the suspended state of PatchActivity.runUpdate so it can be resumed. invokeSuspend stores
 * the delivered value in result, flags label and re-enters runUpdate with this object, which reads
 * label to pick where to continue. The public fields carry runUpdate's locals across suspension
 * points.
 */
package app.task;

import com.velmeren.odstest.PatchActivity;

import java.io.Serializable;

import kotlin.jvm.internal.Ref.IntRef;
import suspension.ContinuationBase;

public final class ActivityRunContinuation extends ContinuationBase {

    public final PatchActivity activity;
    public Object result;
    public int label;
    public PatchActivity current;
    public Object data;
    public Object url;
    public Object stream;
    public Object manifest;
    public int total;
    public int index;
    public Object info;
    public Serializable hash;
    public IntRef counter;
    public Object digest;
    public int attempt;
    public long startTime;
    public double progress;

    public ActivityRunContinuation(PatchActivity activity, ContinuationBase completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // the sign bit marks the state machine as resumed
        this.label |= Integer.MIN_VALUE;
        // The activity is passed both as receiver and as argument, and runUpdate's return value
        // goes straight back to the caller.
        return this.activity.runUpdate(this.activity, this);
    }
}
