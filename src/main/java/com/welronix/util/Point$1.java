package com.welronix.util;

/**
 * Has no members and no behavior.
 */
class Point$1
{

}
