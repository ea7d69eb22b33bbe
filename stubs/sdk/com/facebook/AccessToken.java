// Stand-in for Facebook's SDK class of this name, which is not served here. The app only declares a field of this type.
package com.facebook;

public class AccessToken {
}
