/*
 * Declares a ViewModel subclass that holds no state and adds no methods.
 */
package com.evnotor.ui.notifications

import androidx.lifecycle.ViewModel

class SettingsViewModel : ViewModel()
