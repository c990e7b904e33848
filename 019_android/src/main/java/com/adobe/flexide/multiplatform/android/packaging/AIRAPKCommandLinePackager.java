/*
 * Declares an empty public class with no fields or methods.
 */
package com.adobe.flexide.multiplatform.android.packaging;

public class AIRAPKCommandLinePackager
{

}
