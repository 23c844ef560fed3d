package com.tallavia.emdadkeshavarz.Interfaces;

/**
 * PhoneConferenceActivity's name for the upload listener. It is the same listener as
 * ResponseCallbacks.UploadProgressListener, so ProgressRequestBody takes either.
 */
public interface UploadCallbacks {

    interface UploadProgressListener extends ResponseCallbacks.UploadProgressListener {
    }
}
