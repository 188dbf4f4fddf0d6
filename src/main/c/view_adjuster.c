/*
 * view-adjuster: the native half of com.garsalix.Utility.ViewAdjuster.
 * setScreenWidthAndHeight keeps, for every ViewAdjuster made later, the scale from the design
 * (original) size to the screen: the smaller of the two side ratios, the larger when the screen
 * is to be filled. Each convert* method multiplies its argument by that scale.
 */
#include <jni.h>
#include <math.h>

static float ratio = 1.0f;

static jint scale(jint value) {
	return (jint) lroundf(value * ratio);
}

JNIEXPORT void JNICALL Java_com_garsalix_Utility_ViewAdjuster_setScreenWidthAndHeight(JNIEnv *env, jobject self,
		jint originalWidth, jint originalHeight, jint screenWidth, jint screenHeight, jboolean fillScreen) {
	float widthRatio = (float) screenWidth / (float) originalWidth;
	float heightRatio = (float) screenHeight / (float) originalHeight;
	if (fillScreen) {
		ratio = widthRatio > heightRatio ? widthRatio : heightRatio;
	} else {
		ratio = widthRatio < heightRatio ? widthRatio : heightRatio;
	}
}

JNIEXPORT jfloat JNICALL Java_com_garsalix_Utility_ViewAdjuster_getRatio(JNIEnv *env, jobject self) {
	return ratio;
}

JNIEXPORT jint JNICALL Java_com_garsalix_Utility_ViewAdjuster_convertSampleRatio(JNIEnv *env, jobject self, jint size) {
	return scale(size);
}

JNIEXPORT jint JNICALL Java_com_garsalix_Utility_ViewAdjuster_convertLayoutWidthToScreenWidth(JNIEnv *env, jobject self, jint width) {
	return scale(width);
}

JNIEXPORT jint JNICALL Java_com_garsalix_Utility_ViewAdjuster_convertLayoutHeightToScreenHeight(JNIEnv *env, jobject self, jint height) {
	return scale(height);
}

JNIEXPORT jint JNICALL Java_com_garsalix_Utility_ViewAdjuster_convertLayoutPointXToScreenPointX(JNIEnv *env, jobject self, jint x) {
	return scale(x);
}

JNIEXPORT jint JNICALL Java_com_garsalix_Utility_ViewAdjuster_convertLayoutPointYToScreenPointY(JNIEnv *env, jobject self, jint y) {
	return scale(y);
}

JNIEXPORT jfloat JNICALL Java_com_garsalix_Utility_ViewAdjuster_convertLayoutTextSizeToScreenTextSize(JNIEnv *env, jobject self, jfloat textSize) {
	return textSize * ratio;
}
