/*
 * Stand-in for HIL_JNILib, the JNI bridge between HelpIntegrationLibraryNatives and the help client:
 * it hands each call on to the help client stand-in (ahclient.c) and returns its code.
 */
#include <jni.h>
#include "ahclient.h"

#define UTF(s) ((s) ? (*env)->GetStringUTFChars(env, (s), NULL) : NULL)
#define FREE(s, c) if (s) (*env)->ReleaseStringUTFChars(env, (s), (c))

JNIEXPORT jint JNICALL Java_com_adobe_flexide_communityhelp_HelpIntegrationLibraryNatives_InitializeAdobeHelpClient(
	JNIEnv *env, jclass cls, jstring helpCfg, jstring lang)
{
	const char *c = UTF(helpCfg), *l = UTF(lang);
	jint code = ahc_initialize(c, l);
	FREE(helpCfg, c);
	FREE(lang, l);
	return code;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_communityhelp_HelpIntegrationLibraryNatives_DisplayAdobeHelpClientPage(
	JNIEnv *env, jclass cls, jstring id)
{
	const char *i = UTF(id);
	jint code = ahc_display_page(i);
	FREE(id, i);
	return code;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_communityhelp_HelpIntegrationLibraryNatives_SearchHelp(
	JNIEnv *env, jclass cls, jstring helpCfg, jstring locale, jstring term)
{
	const char *c = UTF(helpCfg), *l = UTF(locale), *t = UTF(term);
	jint code = ahc_search(c, l, t);
	FREE(helpCfg, c);
	FREE(locale, l);
	FREE(term, t);
	return code;
}
