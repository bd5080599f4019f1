/*
 * Single-method callback that takes and returns untyped objects; each caller decides what they
 * mean.
 */
package com.ralbenor.ucstar.ui.control;

/**
 * Receives a result from a window or task.
 */
public interface ICallback {
	Object callback(Object obj);
}
