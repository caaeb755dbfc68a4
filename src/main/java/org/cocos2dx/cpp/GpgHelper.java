/*
 * Bridges the Cocos C++ side to Google Play Games Services for sign-in checks, the achievements
 * screen, and reading or changing achievements. onCreate must run first: it stores the activity
 * that every client lookup uses and initializes the Play Games SDK. Each asynchronous method
 * starts a Play Games task and, when the task completes, calls a native method that delivers the
 * outcome to C++. The blocking variants instead wait on the same task with Tasks.await for a
 * caller-given number of milliseconds and act on the result directly. They turn any failure into a
 * log line plus null or no action.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.TimeUnit;

/**
 * @brief Cocos から、Google Play Game Service のメッソド呼び出しをする。
 */
public class GpgHelper {
    /**
     * @brief アチーブメントUI表示のリクエストコード
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    /**
     * @brief AppActivityへの参照
     */
    private static AppActivity s_activity;

    /**
     * @brief onCreate のハンドラ
     */
    public static void onCreate(AppActivity activity) {
        // Every later call builds its client from this activity, so onCreate must come before any
        // of them.
        GpgHelper.s_activity = activity;
        PlayGamesSdk.initialize(activity);
    }

    /**
     * @brief [Google Play Game Service] サインイン状態の確認
     *
     * 確認完了後に、 onAuthenticated のコールバックが呼ばれる
     */
    public static void authenticate() {
        // The listener runs when the check finishes; a failed task counts as not authenticated, so
        // C++ always receives a plain true or false rather than an error.
        getGamesSignInClient().isAuthenticated().addOnCompleteListener(task -> {
            boolean isAuthenticated =
                    (task.isSuccessful() && task.getResult().isAuthenticated());

            Log.d("gpg", "authenticated: " + isAuthenticated);

            // onAuthenticated を呼ぶ
            onAuthenticated(isAuthenticated);
        });
    }
    /**
     * Implemented on the native side; it receives the result computed in the listener above.
     */
    private static native void onAuthenticated(boolean isAuthenticated);

    /**
     * @brief [Google Play Game Service] サインイン
     *
     * サインインが完了した場合、または、失敗した場合には、
     * onSignedIn のコールバックが呼ばれる
     *
     * 利用には、authenticate も参照のこと
     */
    public static void signIn() {
        // Read the same way as the authentication check: success needs both a successful task and
        // an authenticated result.
        getGamesSignInClient().signIn().addOnCompleteListener(task -> {
            boolean isSignedIn =
                    (task.isSuccessful() && task.getResult().isAuthenticated());
            Log.d("gpg", "signed in: " + isSignedIn);

            // onSignedIn を呼ぶ
            onSignedIn(isSignedIn);
        });
    }
    private static native void onSignedIn(boolean isSignedIn);

    /**
     * @brief [Google Play Game Service] アチーブメント表示
     *
     * 非同期でアチーブメント画面のIntentを取得して表示する
     * (成功・失敗に関わらず、取得処理の完了後に onShownAchievementUI を呼ぶ)
     */
    public static void showAchievementsUI() {
        // onShownAchievementUI is called after the attempt whether or not the intent was obtained,
        // so it tells the native side that the request ended, not that the screen appeared.
        getAchievementsClient().getAchievementsIntent().addOnCompleteListener(task -> {
            boolean isSucc = task.isSuccessful();
            Log.d("gpg", "got achievements intent: " + isSucc);
            if (isSucc) {
                Intent intent = task.getResult();
                // The request code lets the activity recognise this screen's result when it comes
                // back.
                s_activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
            }

            // UI の表示処理が完了した
            onShownAchievementUI();
        });
    }

    /**
     * @brief [Google Play Game Service] 実績UI表示 (ブロッキング)
     *
     * 指定時間まで待機し、その間にIntentを取得できればアチーブメントを表示する
     */
    public static void showAchievementsUIBlocking(int timeoutMsec) {
        // Tasks.await blocks this thread until the intent arrives, the timeout passes or the task
        // fails, and it refuses to run on the main thread. Each of these cases throws into the
        // catch below, so no screen is shown.
        Task<Intent> task = getAchievementsClient().getAchievementsIntent();
        try {
            Intent intent = Tasks.await(task, timeoutMsec, TimeUnit.MILLISECONDS);
            Log.d("gpg", "got achievements intent (blocking): succeeded");
            s_activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
        } catch (Exception e) {
            Log.e("gpg", "got achievements intent (blocking): " + e);
        }
    }
    private static native void onShownAchievementUI();

    /**
     * @brief [Google Play Game Service] Achievement 1つを取得する
     *
     * 非同期でアチーブメントの情報を取得し、取得完了後に onFetched を呼ぶ。
     * 情報の取得に成功した場合は、IDが一致するアチーブメントの情報を引数として渡す。
     * 失敗した場合 (IDが一致するアチーブメントが無い場合や、取得に失敗した場合) は、引数を null とする。
     *
     * @param  aId 取得するアチーブメントのID
     */
    public static void fetch(String aId) {
        // load(false) may answer from cached data instead of forcing a refresh, which is why the
        // result can be flagged stale; stale data is still used and only a warning is logged.
        getAchievementsClient().load(false).addOnCompleteListener(task -> {
            boolean isLoaded =
                    (task.isSuccessful());
            Log.d("gpg", "loaded: " + isLoaded);
            if (isLoaded) {
                AnnotatedData<AchievementBuffer> result = task.getResult();
                if (result.isStale()) {
                    Log.w("gpg", "successfully loaded, but the result is annotated as stale");
                }
                AchievementBuffer achievements = result.get();
                int count = achievements.getCount();
                // Linear search by ID. The first match is frozen into a copy that stays valid
                // after the buffer is released. The buffer is released on both the found and
                // not-found paths.
                for (int i = 0; i < count; ++i) {
                    Achievement achievement = achievements.get(i);
                    String id = achievement.getAchievementId();
                    if (id.equals(aId)) {
                        onFetched(achievement.freeze());
                        achievements.release();
                        return;
                    }
                }
                achievements.release();
                Log.w("gpg", "successfully loaded, but the ID \"" + aId + "\" not found");
                // A missing ID and a failed load both reach C++ as null, so the native side cannot
                // tell them apart.
                onFetched(null);
            } else {
                onFetched(null);
            }
        });
    }
    private static native void onFetched(Achievement a);

    /**
     * @brief [Google Play Game Service] Achievement 1つを取得する (ブロッキング)
     *
     * 指定した時間だけブロックして、アチーブメントの取得を待つ
     *
     * @param  aId 取得するアチーブメントのID
     * @param  timeoutMsec ミリ秒
     * @return タイムアウト時間内に取得に成功した場合はアチーブメントを返す。それ以外は、或いは失敗した場合は null を返す。
     */
    public static Achievement fetchBlocking(String aId, int timeoutMsec) {
        Task<AnnotatedData<AchievementBuffer>> task =
                getAchievementsClient().load(false);
        try {
            // Same lookup as fetch, but every exception from await (timeout, failure, interruption
            // or main-thread use) makes the method return null.
            AnnotatedData<AchievementBuffer> result = Tasks.await(task, timeoutMsec, TimeUnit.MILLISECONDS);
            Log.d("gpg", "loaded (blocking): succeeded");
            if (result.isStale()) {
                Log.w("gpg", "successfully loaded, but the result is annotated as stale");
            }
            AchievementBuffer achievements = result.get();
            int count = achievements.getCount();
            for (int i = 0; i < count; ++i) {
                Achievement achievement = achievements.get(i);
                String id = achievement.getAchievementId();
                if (id.equals(aId)) {
                    Achievement frozen = achievement.freeze();
                    achievements.release();
                    return frozen;
                }
            }
            achievements.release();
            Log.w("gpg", "successfully loaded, but the ID \"" + aId + "\" not found");
            return null;
        } catch (Exception e) {
            Log.e("gpg", "loaded (blocking): " + e);
            return null;
        }
    }

    /**
     * @brief [Google Play Game Service] アチーブメント情報全体の取得
     *
     * 非同期でアチーブメント全体の情報を取得する。
     * 取得完了後に onFetchedAll を呼ぶ。
     * 情報の取得に成功した場合は、取得したアチーブメントの情報を引数として渡す。
     * 失敗した場合は、引数を null とする。
     */
    public static void fetchAll() {
        getAchievementsClient().load(false).addOnCompleteListener(task -> {
            boolean isLoaded =
                    (task.isSuccessful());
            Log.d("gpg", "loaded all: " + isLoaded);
            if (isLoaded) {
                AnnotatedData<AchievementBuffer> result = task.getResult();
                if (result.isStale()) {
                    Log.w("gpg", "successfully loaded all, but the result is annotated as stale");
                }
                // Unlike fetch, the whole buffer is passed on as is, neither frozen nor released
                // here.
                onFetchedAll(result.get());
            } else {
                onFetchedAll(null);
            }
        });
    }
    private static native void onFetchedAll(AchievementBuffer a);

    /**
     * @brief [Google Play Game Service] アチーブメント情報全体の取得 (fetchAllのブロッキング版)
     *
     * アチーブメント全体の情報を取得する。
     * 指定時間ブロックし、その間に取得を待つ。
     * 情報の取得に成功した場合はアチーブメントの情報を返す。
     * 失敗した場合は、null を返す。
     *
     * @param  timeoutMsec ミリ秒
     * @return gpg.fetchAllを参照
     */
    public static AchievementBuffer fetchAllBlocking(int timeoutMsec) {
        Task<AnnotatedData<AchievementBuffer>> task =
                getAchievementsClient().load(false);
        try {
            AnnotatedData<AchievementBuffer> result =
                    Tasks.await(task, timeoutMsec, TimeUnit.MILLISECONDS);
            Log.d("gpg", "loaded all (blocking): succeeded");
            if (result.isStale()) {
                Log.w("gpg", "successfully loaded all, but the result is annotated as stale");
            }
            // Returns the buffer itself, unfrozen and unreleased, just as fetchAll passes it to
            // the native side.
            return result.get();
        } catch (Exception e) {
            Log.e("gpg", "loaded all (blocking): " + e);
            return null;
        }
    }

    /**
     * @brief [Google Play Game Service] AchievementのReveal
     *
     * @param  aId Achievement ID
     */
    public static void reveal(String aId) {
        // The returned task is not observed, so the log line records only that the request was
        // sent, not that it succeeded.
        getAchievementsClient().reveal(aId);
        Log.d("gpg", "revealed: " + aId);
    }

    /**
     * @brief [Google Play Game Service] Achievementの解除
     *
     * @param  aId Achievement ID
     */
    public static void unlock(String aId) {
        getAchievementsClient().unlock(aId);
        Log.d("gpg", "unlocked: " + aId);
    }

    /**
     * @brief [Google Play Game Service] Achievementのステップ数をセット
     *
     * 段階的なAchievementに対して、現在のステップ数をセットする。
     *
     * @param  aId Achievement ID
     * @param  steps セットするステップ数
     */
    public static void setStepsAtLeast(String aId, int steps) {
        // setSteps raises progress to at least the given steps and does not lower it; the returned
        // task is not watched.
        getAchievementsClient().setSteps(aId, steps);
        Log.d("gpg", "set steps: " + aId + " " + steps);
    }

    private static GamesSignInClient getGamesSignInClient() {
        // A new client lookup is made from s_activity on every call rather than being cached.
        return PlayGames.getGamesSignInClient(s_activity);
    }

    private static AchievementsClient getAchievementsClient() {
        return PlayGames.getAchievementsClient(s_activity);
    }
};
