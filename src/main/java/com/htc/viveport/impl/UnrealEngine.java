/*
 * Adapts the Api callback interfaces to native code. Each inner class keeps one or two long
 * handles that native code passes to its constructor. Every callback it receives is forwarded to a
 * native method with that handle and the callback's own arguments unchanged. The classes are
 * non-static inner classes, so creating one needs an enclosing UnrealEngine instance.
 */
package com.htc.viveport.impl;

import com.htc.viveport.Api;

/**
 * UE4 Native C++ type Adapter for the callback
 */
public class UnrealEngine {

    /**
     * UE4StatusCallback
     * Adapter equivalent for Api.StatusCallback
     */
    public class UE4StatusCallback implements Api.StatusCallback{
        /**
         * Opaque handle from the native side: this class only stores it and hands it back on each
         * onResult.
         */
        protected long mCppCallbackPtr;

        public UE4StatusCallback(long callbackPtr){
            mCppCallbackPtr = callbackPtr;
        }

        @Override
        public void onResult(int status_code, String msg) {
            NativeResultCallback(mCppCallbackPtr, status_code, msg);
        }

        /**
         * Implemented in native code, so a library that provides it must be loaded before onResult
         * runs; otherwise the JVM throws UnsatisfiedLinkError.
         */
        public native void NativeResultCallback(long cppCallbackPtr, int status_code, String msg);
    };

    /**
     * UE4GetLicenseCallback
     * Adapter equivalent for Api.GetLicenseCallback
     */
    public class UE4GetLicenseCallback implements Api.GetLicenseCallback {
        protected long mCppCallbackPtr;

        public UE4GetLicenseCallback(long callbackPtr) { mCppCallbackPtr = callbackPtr; }

        @Override
        public void onGetLicense(String prodId, String license) { NativeGetLicenseCallback(mCppCallbackPtr, prodId, license); }

        public native void NativeGetLicenseCallback(long cppCallbackPtr, String prodId, String license);
    }

    /**
     * UE4LicenseChecker
     * Adapter equivalent for Api.LicenseChecker
     */
    public class UE4LicenseChecker implements Api.LicenseChecker {
        /**
         * Two separate handles: onSuccess passes only the success handle and onFailure only the
         * failure handle. Both stay 0 until the constructor sets them.
         */
        protected long mCppCallbackPtrSuccess = 0;
        protected long mCppCallbackPtrFailure = 0;

        public UE4LicenseChecker(long callbackPtr_success, long callbackPtr_failure) {
            mCppCallbackPtrSuccess = callbackPtr_success;
            mCppCallbackPtrFailure = callbackPtr_failure;
        }

        @Override
        public void onSuccess(long startTime, long endTime, int licenseType, boolean isTrial) {
            NativeSuccessCallback(mCppCallbackPtrSuccess, startTime, endTime, licenseType, isTrial);
        }

        @Override
        public void onFailure(int error_code, String msg) {
            NativeFailureCallback(mCppCallbackPtrFailure, error_code, msg);
        }

        public native void NativeSuccessCallback(long cppCallbackPtr, long startTime, long endTime, int licenseType, boolean isTrial);
        public native void NativeFailureCallback(long cppCallbackPtr, int error_code, String msg);

    }

}
