/*
 * Callback that SparkEmitter.update invokes once its batches are done and all its sparks have been
 * removed.
 */
package com.taltavik.newgameproject;

public interface SparkEmitterListener {
	public void onEmitterFinished(SparkEmitter emitter);
}
