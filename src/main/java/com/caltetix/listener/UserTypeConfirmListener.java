/*
 * Callback reporting the confirmed choice by its checked view id.
 */
package com.caltetix.listener;

public interface UserTypeConfirmListener {
    void onConfirm(int checkedId);
}
