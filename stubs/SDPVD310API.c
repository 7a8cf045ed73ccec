/*
 * Stand-in for the palm vein reader and its native SDK library (SDPVD310API), so that the JNA
 * binding org.tg.vein.SDPVD310API runs and is tested without the device. It is not the real SDK:
 * the sensor is a file holding the image, a feature is the 128x128 image reduced to 16x16 block
 * means, a template is the mean of three features and a score is their Pearson correlation x 100.
 *
 * Twelve calls have an old form with byte[] buffers and a new one with sdptr_t handles under one
 * name; -DSD_OLD_FORMS builds the old forms, without it the new ones. All else is the same code.
 */
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

enum { IMG_SIDE = 128, IMG = IMG_SIDE * IMG_SIDE, FEAT = 256, MAX_DEVS = 4, MAX_TMPLS = 1000, MATCH_SCORE = 80 };

enum { OK = 0, E_NO_COM_API = 0x08000002, E_NO_PROCESS_API = 0x08000003, E_PARAMS = 0x08000005,
       E_NOT_CONNECT = 0x08000007, E_VERIFY = 0x0800000B, E_DELTEMPLATE = 0x0800000C,
       E_ADDTEMPLATE = 0x0800000E, E_TIMEOUT = 0x0800000F, E_CANCEL = 0x08000010, E_DEVBUSY = 0x08000011,
       E_PUTPALM = 0x08000012, E_AGAINPUTPALM = 0x08000013, E_POSITION_NOT_FOUND = 0x08000014,
       E_TMPL_INVALID = 0x0800001E };

typedef struct { int Len; int iWidth; int iHeight; void *pvBuffer; } sdptr_t;
typedef void (*comm_cb)(const char *line);
typedef void (*extract_cb)(int processid, unsigned char *image, int imageLen, unsigned char *feature);
typedef void (*register_cb)(int processid, int pos, unsigned char *feature, int featureLen, void *ctx);

typedef struct {
    int id; /* the handle; 0 when the slot is free */
    char sensor[4096];
    volatile int busy, cancel;
    unsigned char image[IMG], feature[FEAT], tmpl[FEAT]; /* the outputs this device owns */
} device;

typedef struct { char user[32]; int hand; unsigned char tmpl[FEAT]; } stored;

static int inited, last_id;
static comm_cb comm;
static char alg_path[4096];
static device devs[MAX_DEVS];
static unsigned char kept_handle[4]; /* the handle of SD_API_OpenDev, used by every call without _Ex */
static stored tmpls[MAX_TMPLS];
static int tmpl_count;
static char matched_id[33];

#ifdef SD_OLD_FORMS
typedef unsigned char buf_t;
#define DATA(b) (b)
#define LEN_IS(b, n) 1
#else
typedef sdptr_t buf_t;
#define DATA(b) ((unsigned char *)(b)->pvBuffer)
#define LEN_IS(b, n) ((b)->Len == (n))
#endif

/* Hands out n bytes that live in data: the old form copies them, the new one points at them. */
static void put(buf_t *b, unsigned char *data, int n, int side) {
#ifdef SD_OLD_FORMS
    memcpy(b, data, n);
    (void)side;
#else
    b->Len = n;
    b->iWidth = b->iHeight = side;
    b->pvBuffer = data;
#endif
}

static void report(const char *fmt, ...) {
    char line[4200];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    if (comm) comm(line);
}

static device *find(const unsigned char *handle) {
    int id;
    if (!handle) return NULL;
    memcpy(&id, handle, sizeof id);
    for (int i = 0; i < MAX_DEVS; i++)
        if (id && devs[i].id == id) return &devs[i];
    return NULL;
}

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

/* Reads the image from the sensor file, repeating a short file; 0 when no palm is there. */
static int read_sensor(const char *path, unsigned char *image) {
    FILE *f = fopen(path, "rb");
    size_t n = f ? fread(image, 1, IMG, f) : 0;
    if (f) fclose(f);
    for (size_t i = n; n && i < IMG; i++) image[i] = image[i % n];
    return n > 0;
}

static void make_feature(const unsigned char *image, unsigned char *feature) {
    for (int by = 0; by < 16; by++)
        for (int bx = 0; bx < 16; bx++) {
            int sum = 0;
            for (int y = 0; y < 8; y++)
                for (int x = 0; x < 8; x++) sum += image[(by * 8 + y) * IMG_SIDE + bx * 8 + x];
            feature[by * 16 + bx] = sum / 64;
        }
}

static int score(const unsigned char *a, const unsigned char *b) {
    double ma = 0, mb = 0, ab = 0, aa = 0, bb = 0;
    for (int i = 0; i < FEAT; i++) ma += a[i], mb += b[i];
    ma /= FEAT, mb /= FEAT;
    for (int i = 0; i < FEAT; i++) {
        ab += (a[i] - ma) * (b[i] - mb);
        aa += (a[i] - ma) * (a[i] - ma);
        bb += (b[i] - mb) * (b[i] - mb);
    }
    if (aa == 0 || bb == 0 || ab <= 0) return 0;
    return (int)lround(100 * ab / sqrt(aa * bb));
}

/* lrHand is SD_API_E_PALM_L_LEFT (0) or SD_API_E_PALM_L_RIGHT (1). */
static int is_hand(int lrHand) { return lrHand == 0 || lrHand == 1; }

/* Starts a capture that waits for a palm: the checks, the report line and the busy mark. */
static int begin(device *d, const char *name, int lrHand, int timeout) {
    if (!d) return E_NOT_CONNECT;
    if (!is_hand(lrHand)) return E_PARAMS;
    if (__atomic_exchange_n(&d->busy, 1, __ATOMIC_SEQ_CST)) return E_DEVBUSY;
    report("%s handle=%d lrHand=%d timeout=%d", name, d->id, lrHand, timeout);
    return OK;
}

/* Ends a capture: a cancel asked for meanwhile, even from the last callback, wins. */
static int end(device *d, int rc) {
    if (rc == OK && d->cancel) rc = E_CANCEL;
    d->cancel = 0;
    d->busy = 0;
    return rc;
}

/* Polls the sensor until the deadline; gives E_PUTPALM once per call (*prompted) when no palm is there. */
static int capture(device *d, long long deadline, int *prompted) {
    while (!d->cancel) {
        if (read_sensor(d->sensor, d->image)) return OK;
        if (!*prompted) return *prompted = 1, E_PUTPALM;
        if (now_ms() >= deadline) return E_TIMEOUT;
        usleep(10000);
    }
    return E_CANCEL;
}

static int extract(device *d, buf_t *image, buf_t *feature, int lrHand, extract_cb cb, int timeout) {
    int prompted = 0, rc = begin(d, "ExtractFeature", lrHand, timeout);
    if (rc) return rc;
    long long deadline = now_ms() + timeout;
    while ((rc = capture(d, deadline, &prompted)) == E_PUTPALM)
        if (cb) cb(E_PUTPALM, NULL, 0, NULL);
    if (rc == OK) {
        make_feature(d->image, d->feature);
        if (cb) cb(OK, d->image, IMG, d->feature);
    }
    if ((rc = end(d, rc)) == OK) {
        put(image, d->image, IMG, IMG_SIDE);
        put(feature, d->feature, FEAT, 0);
    }
    return rc;
}

static int enroll(device *d, buf_t *image, buf_t *tmpl, int lrHand, register_cb cb, int timeout) {
    int prompted = 0, sum[FEAT] = {0}, rc = begin(d, "Register", lrHand, timeout);
    if (rc) return rc;
    long long deadline = now_ms() + timeout;
    for (int n = 1; n <= 3 && rc == OK; n++) {
        while ((rc = capture(d, deadline, &prompted)) == E_PUTPALM)
            if (cb) cb(E_PUTPALM, 0, NULL, 0, NULL);
        if (rc) break;
        make_feature(d->image, d->feature);
        for (int i = 0; i < FEAT; i++) sum[i] += d->feature[i];
        if (cb) cb(E_AGAINPUTPALM, n, d->feature, FEAT, NULL);
    }
    if ((rc = end(d, rc)) == OK) {
        for (int i = 0; i < FEAT; i++) d->tmpl[i] = sum[i] / 3;
        put(image, d->image, IMG, IMG_SIDE);
        put(tmpl, d->tmpl, FEAT, 0);
    }
    return rc;
}

static int get_image(device *d, buf_t *image, int size) {
    if (!d) return E_NOT_CONNECT;
    if (size < IMG) return E_PARAMS;
    if (d->busy) return E_DEVBUSY;
    report("GetImage handle=%d", d->id);
    if (!read_sensor(d->sensor, d->image)) return E_POSITION_NOT_FOUND;
    put(image, d->image, IMG, IMG_SIDE);
    return OK;
}

static int feature_from_image(device *d, buf_t *image, buf_t *feature) {
    if (!d) return E_NOT_CONNECT;
    if (!LEN_IS(image, IMG)) return E_PARAMS;
    make_feature(DATA(image), d->feature);
    put(feature, d->feature, FEAT, 0);
    return OK;
}

/* Stores a template for user and hand; an existing one is replaced only when replace is set. */
static int store(buf_t *feature, int lrHand, const char *user, int len, int replace) {
    if (!inited) return E_NO_PROCESS_API;
    if (!user || !*user || strlen(user) > 31 || !is_hand(lrHand)) return E_PARAMS;
    if (len != FEAT) return E_TMPL_INVALID;
    int i = 0;
    while (i < tmpl_count && (tmpls[i].hand != lrHand || strcmp(tmpls[i].user, user))) i++;
    if ((i < tmpl_count && !replace) || i == MAX_TMPLS) return E_ADDTEMPLATE;
    if (i == tmpl_count) tmpl_count++;
    strcpy(tmpls[i].user, user);
    tmpls[i].hand = lrHand;
    memcpy(tmpls[i].tmpl, DATA(feature), FEAT);
    return OK;
}

/* Hands out the matched user ID as zero-terminated text: into the caller's array, or the library's buffer. */
static void put_id(buf_t *userId, const char *id) {
    snprintf(matched_id, sizeof matched_id, "%s", id);
    put(userId, (unsigned char *)matched_id, strlen(matched_id) + 1, 0);
}

int SD_API_Init(comm_cb cb, const char *szAlgAppDataPath, int iFlag, int iReserved) {
    struct stat st;
    if (!szAlgAppDataPath || stat(szAlgAppDataPath, &st) || !S_ISDIR(st.st_mode)) return E_NO_PROCESS_API;
    if (iFlag < 1 || iFlag > 4) return E_PARAMS;
    comm = cb;
    snprintf(alg_path, sizeof alg_path, "%s", szAlgAppDataPath);
    inited = 1;
    return OK;
}

void SD_API_Uninit(void) {
    memset(devs, 0, sizeof devs);
    tmpl_count = 0;
    comm = NULL;
    inited = 0;
}

void SD_API_GetBufferSize(int *iImageBuffSize, int *iFeatureBufSize, int *iTmplBufferSize, int *iScoreBufferSize) {
    *iImageBuffSize = IMG;
    *iFeatureBufSize = FEAT;
    *iTmplBufferSize = FEAT;
    *iScoreBufferSize = 1;
}

int SD_API_OpenDev_Ex(const char *szDevInfo, unsigned char *cDevHandle) {
    if (!inited) return E_NO_COM_API;
    device *d = NULL;
    for (int i = 0; i < MAX_DEVS && !d; i++)
        if (!devs[i].id) d = &devs[i];
    if (!d) return E_NOT_CONNECT;
    if (szDevInfo) snprintf(d->sensor, sizeof d->sensor, "%s", szDevInfo);
    else snprintf(d->sensor, sizeof d->sensor, "%s/palm.raw", alg_path);
    d->id = ++last_id;
    memcpy(cDevHandle, &d->id, sizeof d->id);
    report("OpenDev handle=%d sensor=%s", d->id, d->sensor);
    return OK;
}

int SD_API_CloseDev_Ex(const unsigned char *cDevHandle) {
    device *d = find(cDevHandle);
    if (!d) return E_NOT_CONNECT;
    report("CloseDev handle=%d", d->id);
    d->id = 0;
    return OK;
}

int SD_API_GetDevStatus_Ex(const unsigned char *cDevHandle) {
    device *d = find(cDevHandle);
    return !d ? E_NOT_CONNECT : d->busy ? E_DEVBUSY : OK;
}

int SD_API_SetDevLedRGB_Ex(const unsigned char *cDevHandle, int iIndex, int iFlashMode) {
    static const char *colours[] = { "off", "red", "green", "blue" };
    device *d = find(cDevHandle);
    if (!d) return E_NOT_CONNECT;
    if (iIndex < 0 || iIndex > 3 || iFlashMode < 0 || iFlashMode > 1) return E_PARAMS;
    report("SetDevLedRGB handle=%d colour=%s mode=%s", d->id, colours[iIndex], iFlashMode ? "flashing" : "steady");
    return OK;
}

#ifdef SD_OLD_FORMS
int SD_API_GetImage_Ex(const unsigned char *cDevHandle, unsigned char *cImage, int iImageSize) {
    return get_image(find(cDevHandle), cImage, iImageSize);
}
int SD_API_GetImage(unsigned char *cImage, int iImageSize) { return get_image(find(kept_handle), cImage, iImageSize); }
#else
int SD_API_GetImage_Ex(const unsigned char *cDevHandle, sdptr_t *hImage) { return get_image(find(cDevHandle), hImage, IMG); }
int SD_API_GetImage(sdptr_t *hImage) { return get_image(find(kept_handle), hImage, IMG); }
#endif

int SD_API_GetFeatureFromImage_Ex(const unsigned char *cDevHandle, buf_t *image, buf_t *feature) {
    return feature_from_image(find(cDevHandle), image, feature);
}

int SD_API_ExtractFeature_Ex(const unsigned char *cDevHandle, buf_t *image, buf_t *feature, int lrHand, extract_cb cb, int timeout) {
    return extract(find(cDevHandle), image, feature, lrHand, cb, timeout);
}

int SD_API_Register_Ex(const unsigned char *cDevHandle, buf_t *image, buf_t *tmpl, int lrHand, register_cb cb, int timeout) {
    return enroll(find(cDevHandle), image, tmpl, lrHand, cb, timeout);
}

void SD_API_Cancel_Ex(const unsigned char *cDevHandle) {
    device *d = find(cDevHandle);
    if (d && d->busy) d->cancel = 1;
}

int SD_API_OpenDev(const char *szDevInfo, unsigned char *cDevHandle) {
    int rc = SD_API_OpenDev_Ex(szDevInfo, cDevHandle);
    if (rc == OK) memcpy(kept_handle, cDevHandle, sizeof kept_handle);
    return rc;
}

int SD_API_CloseDev(void) { return SD_API_CloseDev_Ex(kept_handle); }
int SD_API_GetDevStatus(void) { return SD_API_GetDevStatus_Ex(kept_handle); }
int SD_API_SetDevLedRGB(int iIndex, int iFlashMode) { return SD_API_SetDevLedRGB_Ex(kept_handle, iIndex, iFlashMode); }
int SD_API_GetFeatureFromImage(buf_t *image, buf_t *feature) { return SD_API_GetFeatureFromImage_Ex(kept_handle, image, feature); }
void SD_API_Cancel(void) { SD_API_Cancel_Ex(kept_handle); }

int SD_API_ExtractFeature(buf_t *image, buf_t *feature, int lrHand, extract_cb cb, int timeout) {
    return SD_API_ExtractFeature_Ex(kept_handle, image, feature, lrHand, cb, timeout);
}

int SD_API_Register(buf_t *image, buf_t *tmpl, int lrHand, register_cb cb, int timeout) {
    return SD_API_Register_Ex(kept_handle, image, tmpl, lrHand, cb, timeout);
}

int SD_API_AddTmpl(buf_t *cFeature, int lrHand, const char *szUserId, int iFeatureLen) {
    return store(cFeature, lrHand, szUserId, iFeatureLen, 0);
}

int SD_API_UpdTmpl(buf_t *cFeature, int lrHand, const char *szUserId, int iFeatureLen) {
    return store(cFeature, lrHand, szUserId, iFeatureLen, 1);
}

int SD_API_DelTmpls(const char *szUserId, int lrHand) {
    if (!inited) return E_NO_PROCESS_API;
    int kept = 0, all = !szUserId || !*szUserId;
    for (int i = 0; i < tmpl_count; i++) {
        int hit = (lrHand == 2 || tmpls[i].hand == lrHand) && (all || !strcmp(tmpls[i].user, szUserId));
        if (!hit) tmpls[kept++] = tmpls[i];
    }
    if (kept == tmpl_count) return E_DELTEMPLATE;
    tmpl_count = kept;
    return OK;
}

int SD_API_Match1VN(buf_t *verify, buf_t *cTmpls, int iTmplCount, int *iMatchedScores, buf_t *userId) {
    if (!inited) return E_NO_PROCESS_API;
    if (iTmplCount < 1 || !LEN_IS(cTmpls, iTmplCount * FEAT)) return E_PARAMS;
    int best = 0;
    iMatchedScores[0] = 0;
    for (int i = 0; i < iTmplCount; i++) {
        int s = score(DATA(verify), DATA(cTmpls) + i * FEAT);
        if (s > iMatchedScores[0]) best = i, iMatchedScores[0] = s;
    }
    if (iMatchedScores[0] < MATCH_SCORE) return E_VERIFY;
    char id[12];
    snprintf(id, sizeof id, "%d", best);
    put_id(userId, id);
    return OK;
}

int SD_API_Match1VNEx(buf_t *verify, int lrHand, buf_t *cTmpls, int *iMatchedScores, buf_t *userId) {
    if (!inited) return E_NO_PROCESS_API;
    if (!is_hand(lrHand)) return E_PARAMS;
    int best = 0;
    iMatchedScores[0] = 0;
    for (int i = 0; i < tmpl_count; i++) {
        int s = tmpls[i].hand == lrHand ? score(DATA(verify), tmpls[i].tmpl) : 0;
        if (s > iMatchedScores[0]) best = i, iMatchedScores[0] = s;
    }
    if (iMatchedScores[0] < MATCH_SCORE) return E_VERIFY;
    put_id(userId, tmpls[best].user);
    return OK;
}
