/*
 * Stand-in for AMT_JNILib and the licensing library behind it (the licence service of AMTLib). It is not
 * the real service: it always refuses. Obtaining a licence answers forceQuit (no licence, the product may
 * not continue), there is no serial number, the menu holds the labels an unlicensed product gets with
 * only "Updates..." enabled, and invoking a menu fails. No key, setting or date changes that. Each call is
 * appended, with its answer, to the file that AMT_LOG names, so a run can be checked.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { kContinue, kReconfigure, kForceQuit, kAmtFailure };

static const char *labels[] = { "Register...", "Deactivate...", "Updates..." };

static void record(JNIEnv *env, const char *what, jstring arg, const char *rest, int answer)
{
	const char *path = getenv("AMT_LOG");
	const char *a = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
	FILE *log = path ? fopen(path, "a") : NULL;
	if (log) {
		fprintf(log, "%s\t%s\t%s\t%d\n", what, a ? a : "(null)", rest, answer);
		fclose(log);
	}
	if (a)
		(*env)->ReleaseStringUTFChars(env, arg, a);
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_amt_AMTLib_AMTPreObtainProductLicense__Ljava_lang_String_2(
	JNIEnv *env, jclass cls, jstring productPath)
{
	record(env, "preObtain", productPath, "", 0);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_amt_AMTLib_AMTObtainProductLicense(JNIEnv *env, jclass cls,
	jint mode, jint options, jstring productPath, jstring serial, jstring primary, jstring secondary,
	jstring tertiary, jint major, jint minor, jstring locale)
{
	char rest[512];
	const char *p = primary ? (*env)->GetStringUTFChars(env, primary, NULL) : NULL;
	const char *l = locale ? (*env)->GetStringUTFChars(env, locale, NULL) : NULL;
	snprintf(rest, sizeof rest, "mode=%d serial=%s feature=%s version=%d.%d locale=%s", mode,
		serial ? "given" : "(null)", p ? p : "(null)", major, minor, l ? l : "(null)");
	if (p)
		(*env)->ReleaseStringUTFChars(env, primary, p);
	if (l)
		(*env)->ReleaseStringUTFChars(env, locale, l);
	record(env, "obtain", productPath, rest, kForceQuit);
	return kForceQuit;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_amt_AMTLib_AMTReleaseProductLicense(JNIEnv *env, jclass cls)
{
	record(env, "release", NULL, "", 0);
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_amt_AMTLib_AMTGetSerialNumber(JNIEnv *env, jclass cls)
{
	record(env, "serial", NULL, "", 0);
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_adobe_flexide_amt_AMTLib_getMenuTextArray(JNIEnv *env, jclass cls)
{
	int n = sizeof labels / sizeof *labels;
	jobjectArray array = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < n; i++)
		(*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, labels[i]));
	record(env, "menu", NULL, "", n);
	return array;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexide_amt_AMTLib_isEnabled(JNIEnv *env, jclass cls, jstring label)
{
	const char *l = label ? (*env)->GetStringUTFChars(env, label, NULL) : NULL;
	jboolean enabled = l && strcmp(l, labels[2]) == 0;
	if (l)
		(*env)->ReleaseStringUTFChars(env, label, l);
	record(env, "isEnabled", label, "", enabled);
	return enabled;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_amt_AMTLib_invokeMenu(JNIEnv *env, jclass cls, jstring label,
	jobject window)
{
	record(env, "invokeMenu", label, "", kAmtFailure);
	return kAmtFailure;
}
