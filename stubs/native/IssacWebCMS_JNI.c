/*
 * Stand-in for the native library IssacWebCMS_JNI, which cannot be had here. Each of the 39 native
 * methods of IssacWebCMS only forwards its arguments to the static method of the same name and
 * parameters on jnistub.NativeEngine (stubs/java), which does the work, and returns its result.
 * A Java exception thrown there stays pending and reaches IssacWebCMS when the call returns.
 */
#include <jni.h>
#include "elbevo_issacweb_pro_client_IssacWebCMS.h"

#define ENGINE "jnistub/NativeEngine"

/* Finds the engine's static method; NULL (with an exception pending) when it is missing. */
static jmethodID engine(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, ENGINE);
	if (*cls == NULL)
		return NULL;
	return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

#define FORWARD(type, kind, name, sig, ...) \
	jclass cls; \
	jmethodID m = engine(env, &cls, name, sig); \
	if (m == NULL) \
		return (type) 0; \
	return (type) (*env)->CallStatic##kind##Method(env, cls, m, ##__VA_ARGS__);

#define FORWARD_VOID(name, sig, ...) \
	jclass cls; \
	jmethodID m = engine(env, &cls, name, sig); \
	if (m != NULL) \
		(*env)->CallStaticVoidMethod(env, cls, m, ##__VA_ARGS__);

JNIEXPORT void JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1cis_1initialize(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	FORWARD_VOID("JNI_cis_initialize", "(Ljava/lang/String;Ljava/lang/String;)V", a0, a1)
}

JNIEXPORT jint JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1GetLastErr(JNIEnv *env, jobject self)
{
	FORWARD(jint, Int, "JNI_GetLastErr", "()I")
}

JNIEXPORT void JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1SetLastErr(JNIEnv *env, jobject self, jint a0)
{
	FORWARD_VOID("JNI_SetLastErr", "(I)V", a0)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1USBGetList(JNIEnv *env, jobject self)
{
	FORWARD(jstring, Object, "JNI_USBGetList", "()Ljava/lang/String;")
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1FLOPPYGetList(JNIEnv *env, jobject self)
{
	FORWARD(jstring, Object, "JNI_FLOPPYGetList", "()Ljava/lang/String;")
}

JNIEXPORT void JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1USBSetDrive(JNIEnv *env, jobject self, jstring a0)
{
	FORWARD_VOID("JNI_USBSetDrive", "(Ljava/lang/String;)V", a0)
}

JNIEXPORT jbyteArray JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1GetSspCertsInfo(JNIEnv *env, jobject self, jint a0, jint a1)
{
	FORWARD(jbyteArray, Object, "JNI_GetSspCertsInfo", "(II)[B", a0, a1)
}

JNIEXPORT jint JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1CheckPin(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	FORWARD(jint, Int, "JNI_CheckPin", "(Ljava/lang/String;Ljava/lang/String;)I", a0, a1)
}

JNIEXPORT jint JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1CheckVID(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2)
{
	FORWARD(jint, Int, "JNI_CheckVID", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a0, a1, a2)
}

JNIEXPORT jint JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1ChangePIN(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2)
{
	FORWARD(jint, Int, "JNI_ChangePIN", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a0, a1, a2)
}

JNIEXPORT jint JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1RemoveCertFromBigGate(JNIEnv *env, jobject self, jstring a0)
{
	FORWARD(jint, Int, "JNI_RemoveCertFromBigGate", "(Ljava/lang/String;)I", a0)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1CopyCert(JNIEnv *env, jobject self, jstring a0, jint a1)
{
	FORWARD(jstring, Object, "JNI_CopyCert", "(Ljava/lang/String;I)Ljava/lang/String;", a0, a1)
}

JNIEXPORT jbyteArray JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1GetCertStream(JNIEnv *env, jobject self, jstring a0)
{
	FORWARD(jbyteArray, Object, "JNI_GetCertStream", "(Ljava/lang/String;)[B", a0)
}

JNIEXPORT void JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1ImportCert(JNIEnv *env, jobject self, jstring a0)
{
	FORWARD_VOID("JNI_ImportCert", "(Ljava/lang/String;)V", a0)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1ImportCnK___3B_3BLjava_lang_String_2Ljava_lang_String_2II(JNIEnv *env, jobject self, jbyteArray a0, jbyteArray a1, jstring a2, jstring a3, jint a4, jint a5)
{
	FORWARD(jstring, Object, "JNI_ImportCnK", "([B[BLjava/lang/String;Ljava/lang/String;II)Ljava/lang/String;", a0, a1, a2, a3, a4, a5)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1ImportCnK__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2II(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jstring a3, jint a4, jint a5)
{
	FORWARD(jstring, Object, "JNI_ImportCnK", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)Ljava/lang/String;", a0, a1, a2, a3, a4, a5)
}

JNIEXPORT void JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1ExportCnK(JNIEnv *env, jobject self, jbyteArray a0, jbyteArray a1, jstring a2, jstring a3, jstring a4, jint a5)
{
	FORWARD_VOID("JNI_ExportCnK", "([B[BLjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V", a0, a1, a2, a3, a4, a5)
}

JNIEXPORT void JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1InputPinNoDlg(JNIEnv *env, jobject self, jstring a0)
{
	FORWARD_VOID("JNI_InputPinNoDlg", "(Ljava/lang/String;)V", a0)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1MakeConfMessage(JNIEnv *env, jobject self)
{
	FORWARD(jstring, Object, "JNI_MakeConfMessage", "()Ljava/lang/String;")
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1MakeIRMessage(JNIEnv *env, jobject self, jbyteArray a0, jstring a1, jstring a2, jint a3, jint a4, jstring a5, jstring a6, jstring a7, jstring a8, jstring a9)
{
	FORWARD(jstring, Object, "JNI_MakeIRMessage", "([BLjava/lang/String;Ljava/lang/String;IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", a0, a1, a2, a3, a4, a5, a6, a7, a8, a9)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1MakeKURMessage(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2, jstring a3)
{
	FORWARD(jstring, Object, "JNI_MakeKURMessage", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", a0, a1, a2, a3)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1MakeRRMessage(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	FORWARD(jstring, Object, "JNI_MakeRRMessage", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", a0, a1)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1ResolveRPMessage(JNIEnv *env, jobject self, jstring a0)
{
	FORWARD(jstring, Object, "JNI_ResolveRPMessage", "(Ljava/lang/String;)Ljava/lang/String;", a0)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1StoreIssuedCert(JNIEnv *env, jobject self, jstring a0)
{
	FORWARD(jstring, Object, "JNI_StoreIssuedCert", "(Ljava/lang/String;)Ljava/lang/String;", a0)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1GetRandomNumFromPrivateKey(JNIEnv *env, jobject self)
{
	FORWARD(jstring, Object, "JNI_GetRandomNumFromPrivateKey", "()Ljava/lang/String;")
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1MakeResponse(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	FORWARD(jstring, Object, "JNI_MakeResponse", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", a0, a1)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1MakeSignature(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	FORWARD(jstring, Object, "JNI_MakeSignature", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", a0, a1)
}

JNIEXPORT jint JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1CheckCertPath(JNIEnv *env, jobject self, jstring a0)
{
	FORWARD(jint, Int, "JNI_CheckCertPath", "(Ljava/lang/String;)I", a0)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1VerifyCert(JNIEnv *env, jobject self, jstring a0)
{
	FORWARD(jstring, Object, "JNI_VerifyCert", "(Ljava/lang/String;)Ljava/lang/String;", a0)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1GetExtensionDataFromCert(JNIEnv *env, jobject self, jstring a0)
{
	FORWARD(jstring, Object, "JNI_GetExtensionDataFromCert", "(Ljava/lang/String;)Ljava/lang/String;", a0)
}

JNIEXPORT jint JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1GetConnectedUSBKeyType(JNIEnv *env, jobject self)
{
	FORWARD(jint, Int, "JNI_GetConnectedUSBKeyType", "()I")
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1ImportCnKSaveByPath(JNIEnv *env, jobject self, jbyteArray a0, jbyteArray a1, jstring a2, jstring a3)
{
	FORWARD(jstring, Object, "JNI_ImportCnKSaveByPath", "([B[BLjava/lang/String;Ljava/lang/String;)Ljava/lang/String;", a0, a1, a2, a3)
}

JNIEXPORT jint JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1SetConf_1AddAllowOidList(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	FORWARD(jint, Int, "JNI_SetConf_AddAllowOidList", "(Ljava/lang/String;Ljava/lang/String;)I", a0, a1)
}

JNIEXPORT jint JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1SetConf_1AddDenyOidList(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	FORWARD(jint, Int, "JNI_SetConf_AddDenyOidList", "(Ljava/lang/String;Ljava/lang/String;)I", a0, a1)
}

JNIEXPORT jint JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1SetConf_1UseDenyList(JNIEnv *env, jobject self, jstring a0)
{
	FORWARD(jint, Int, "JNI_SetConf_UseDenyList", "(Ljava/lang/String;)I", a0)
}

JNIEXPORT jint JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1SetConf_1UseAllowList(JNIEnv *env, jobject self, jstring a0)
{
	FORWARD(jint, Int, "JNI_SetConf_UseAllowList", "(Ljava/lang/String;)I", a0)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1GetEncodedPrivateKeyInfo(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	FORWARD(jstring, Object, "JNI_GetEncodedPrivateKeyInfo", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", a0, a1)
}

JNIEXPORT jint JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1VerifyResponse(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	FORWARD(jint, Int, "JNI_VerifyResponse", "(Ljava/lang/String;Ljava/lang/String;)I", a0, a1)
}

JNIEXPORT jstring JNICALL Java_elbevo_issacweb_pro_client_IssacWebCMS_JNI_1MakeChallenge(JNIEnv *env, jobject self)
{
	FORWARD(jstring, Object, "JNI_MakeChallenge", "()Ljava/lang/String;")
}
