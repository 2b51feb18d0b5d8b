/*
 * Declares an empty Utils class with no members or behaviour.
 */
package com.evnotor.utils

class Utils
