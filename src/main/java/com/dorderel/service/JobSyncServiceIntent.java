/*
 * Runs the periodic background job that AlarmReceiver queues. Each pass calls TrackerUtil.track
 * and the general SyncData sync, then applies rules chosen by Company flags: a stale-download
 * warning, a weekly forced sync, a daily equipment sync, and reminders to start or close a work
 * session, shown as notifications. Work arrives through enqueueWork under one job id and is
 * handled one intent at a time in onHandleWork, which finally releases the shared wake lock.
 * Several checks run in AsyncTasks that finish on their own schedule, and the
 * "DorderelAppSharedPrefs" preferences carry state from one pass to the next.
 */
package com.dorderel.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.MainActivity;
import com.dorderel.app.R;
import com.dorderel.app.SesionActivity;
import com.dorderel.data.DataContext;
import com.dorderel.models.Sesion;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

import java.util.Calendar;
import java.util.Date;

public class JobSyncServiceIntent extends JobIntentService {

    /**
     * Preference key that records whether the Friday-evening forced sync has already succeeded
     * this week.
     */
    public static final String PREFS_IS_SYNC_DONE = "sync_done";

    /**
     * JobIntentService needs the same job id for all work queued to this class.
     */
    static final int JOB_ID = 1000;
    static final long ONE_MINUTE_IN_MILLIS=60000L;
    /**
     * Set only inside the equipment-sync background task, which keeps a copy of the "proxNot" time
     * here.
     */
    Date NextNotification = null;

    private static final String TAG = "JobSyncServiceIntent";
    /**
     * Convenience method for enqueuing work in to this service.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, JobSyncServiceIntent.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.i(TAG, "Starting sync work: " + intent);
        track();
        sync();
        AlarmReceiver.releaseLock();
        Log.i(TAG, "End sync work ");
    }

    private void track() {
        try {
            TrackerUtil tracker = new TrackerUtil();
            tracker.track(getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    private void sync() {

        try {

            // Warns when the last notice download is older than half an hour. For example, a last
            // sync at 10:00 checked at 10:31 gives a difference of 1,860,000 ms, which is above
            // 1,800,000, so the notification is shown.
            if (Company.isUrbil() && Company.getLastAvisosSync() != null && DorderelApplication.getCodigoOperario() != null) {
                Date current = new Date();
                final long timeDiff = current.getTime() - Company.getLastAvisosSync().getTime();
                if (timeDiff > (30 * 60 * 1000)) { //30 minutos
                    try {
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
                        ViewUtils.notification(this, SyncData.NEW_NOSYNC_NOTIFICATION, "Más de media hora sin descargar avisos!", getText(R.string.ultima_desc) + Company.getLastAvisosSync().toString(), pendingIntent);
                    } catch (Exception ex) {

                    }
                }
            }

            // The general sync runs on every pass, whatever the company.
            SyncData sync = new SyncData(this);
            sync.sync(false);

            // Forces one full sync each Friday after 18:30. For example, at 18:45 on a Friday with
            // the flag false, syncAllForce runs and, if it returns true, sets the flag so later
            // passes that evening skip it. At any other time the flag is reset to false, which
            // lets the next Friday run again. A failed forced sync leaves the flag false, so it is
            // retried on the next pass.
            if (Company.isLevagalia() || Company.isRamaseGa()) {
                SharedPreferences settings = getSharedPreferences("DorderelAppSharedPrefs", MODE_PRIVATE);

                Date hora = new Date();
                Date horaMaxima = new Date();
                horaMaxima.setHours(18);
                horaMaxima.setMinutes(30);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(hora);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                boolean isViernes = dayOfWeek == Calendar.FRIDAY;
                boolean done = settings.getBoolean(PREFS_IS_SYNC_DONE, false);
                SharedPreferences.Editor syncPrefs = settings.edit();
                if(isViernes && hora.after(horaMaxima)) {
                    if(!done) {
                        if (sync.syncAllForce()) {
                            syncPrefs.putBoolean(PREFS_IS_SYNC_DONE, true);
                        }
                    }
                } else {
                    syncPrefs.putBoolean(PREFS_IS_SYNC_DONE, false);
                }

                // Commits on every path; on a Friday evening after success, this rewrites nothing
                // new.
                syncPrefs.commit();

            }

            if (Company.isSoren()) {

                // With no open session, return ends sync() at once, so none of the checks below
                // run on this pass.
                final Sesion sesion = DataContext.getSesiones().getCurrent(DorderelApplication.getCodigoOperario(), Company.isMacpuarsa());
                if (sesion == null) return;

                // The server check runs in doInBackground. onPostExecute shows the "close session"
                // reminder only when the answer is exactly "1"; an empty or other answer does
                // nothing.
                AsyncTask<Void, Void, String> getResult = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        SyncData sync = new SyncData(JobSyncServiceIntent.this);
                        return sync.checkFinHorarioSoren(sesion.getFechaInicio());
                    }

                    @Override
                    protected void onPostExecute(String result) {

                        if (StringUtils.isEmpty(result)) return;

                        if (StringUtils.isEquals(result, "1")) {
                            PendingIntent pendingIntent = PendingIntent.getActivity(JobSyncServiceIntent.this, 0, new Intent(JobSyncServiceIntent.this, SesionActivity.class), 0);
                            ViewUtils.notification(JobSyncServiceIntent.this, 14, getText(R.string.atencion).toString(), "Debe cerrar la sesión", pendingIntent);
                        }
                    }
                };
                // execute returns at once, so onHandleWork does not wait for this result.
                getResult.execute();
            }

            // Prompts a session start only strictly between 8:50 and 9:20. If a session is already
            // open, the return also skips the equipment and reminder checks below.
            if (Company.isCSevilla() && isInRange(new Date())) {
                Sesion sesion = DataContext.getSesiones().getCurrent(DorderelApplication.getCodigoOperario(), Company.isMacpuarsa());
                if(sesion != null) return;


                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SesionActivity.class), 0);
                ViewUtils.notification(this, 14, getText(R.string.atencion).toString(), "Debe iniciar la sesión", pendingIntent);

            } else if (Company.isAsvall()
                    && DorderelApplication.getCodigoOperario() != null
                    && isTimeHigherThan(new Date(), 8, 10)
                    && !DataContext.getSesiones().hasSessionToday(DorderelApplication.getCodigoOperario())
                    && Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY
                    && Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {

                // Reached only on weekdays after 8:10, with an operator code set and no session
                // today. An open session returned here ends sync().
                Sesion sesion = DataContext.getSesiones().getCurrent(DorderelApplication.getCodigoOperario(), false);
                if(sesion != null) return;

                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SesionActivity.class), PendingIntent.FLAG_IMMUTABLE);
                ViewUtils.notification(this, 14, getText(R.string.atencion).toString(), "Debe iniciar la sesión", pendingIntent);

            }

            // Equipment sync throttled to once a day through the "proxNot" timestamp. When the key
            // is missing it defaults to the time of the read, so the first pass normally syncs.
            if (Company.isRekalde() || Company.isAsmon() || Company.isIntegral() || Company.isOmegaCanarias()) {
                AsyncTask<Void, Void, Integer> syncAparatos = new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        SharedPreferences settings = getSharedPreferences("DorderelAppSharedPrefs", MODE_PRIVATE);
                        NextNotification = new Date(settings.getLong("proxNot", new Date().getTime()));
                        SharedPreferences.Editor sp = settings.edit();
                        if (NextNotification == null) {
                            NextNotification = new Date();
                            NextNotification.setYear(2000);
                            sp.putLong("proxNot", NextNotification.getTime());
                            sp.commit();
                        }

                        Calendar actual = Calendar.getInstance();
                        long ahora = actual.getTimeInMillis();
                        if (NextNotification.before(new Date())) {
                            SyncData sync = new SyncData(JobSyncServiceIntent.this);
                            // The next time is saved as now plus 1440 minutes (86,400,000 ms)
                            // before syncAparatos is called, so a failed or empty sync still waits
                            // a full day.
                            NextNotification = new Date(ahora + (ONE_MINUTE_IN_MILLIS * 60 * 24));
                            sp.putLong("proxNot", NextNotification.getTime());
                            sp.commit();

                            int result = sync.syncAparatos();
                            if (result > 0) {
                                sp.putLong("proxNot", NextNotification.getTime());
                                sp.commit();
                            }
                            return result;
                        } else
                            return 0;
                    }

                    @Override
                    protected void onPostExecute(Integer integer) {
                    }
                };
                syncAparatos.execute();
            } else if (Company.isServipresion()) {
                // The session is read on the calling thread and captured for the background check.
                final Sesion sesion = DataContext.getSesiones().getCurrent(DorderelApplication.getCodigoOperario(), false);
                AsyncTask<Void, Void, String> checkSesion = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {

                        Calendar calendar = Calendar.getInstance();
                        int diaSemana = calendar.get(Calendar.DAY_OF_WEEK);
                        // No reminders are sent on weekends; the empty result is unused.
                        if (diaSemana == Calendar.SATURDAY || diaSemana == Calendar.SUNDAY) return "";

                        Intent intent = new Intent(JobSyncServiceIntent.this, SesionActivity.class);
                        PendingIntent pendingIntent = PendingIntent.getActivity(JobSyncServiceIntent.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                        // With no open session, a start reminder is sent after 9:00 if no session
                        // exists today, or after 15:00 if exactly one session was recorded today.
                        // With an open session, a close reminder is sent after 18:00, or after
                        // 14:00 if none is recorded today.
                        if (sesion == null) {
                            if ((isTimeHigherThan(new Date(), 9, 0) && !DataContext.getSesiones().hasSessionToday(DorderelApplication.getCodigoOperario())) ||
                                    (isTimeHigherThan(new Date(), 15, 0) && DataContext.getSesiones().totalSessionsToday(DorderelApplication.getCodigoOperario()) == 1)) {
                                // Notifications here are posted straight from the background
                                // thread. All session reminders in this class share notification
                                // id 14.
                                ViewUtils.notification(JobSyncServiceIntent.this, 14, getText(R.string.atencion).toString(),
                                        "¿Has iniciado tu jornada laboral? No olvides iniciar sesión.", pendingIntent);
                            }
                        } else {
                            if ((isTimeHigherThan(new Date(), 14, 0) && !DataContext.getSesiones().hasSessionToday(DorderelApplication.getCodigoOperario())) ||
                                    isTimeHigherThan(new Date(), 18, 0)) {
                                ViewUtils.notification(JobSyncServiceIntent.this, 14, getText(R.string.atencion).toString(),
                                        "¿Has finalizado tu jornada laboral? No olvides cerrar sesión.", pendingIntent);
                            }
                        }

                        return "";
                    }

                    @Override
                    protected void onPostExecute(String result) {

                    }
                };
                checkSesion.execute();
            } else if (Company.isTeide()) {
                // Teide only sends a close reminder, on weekdays, while a session is open and the
                // time is after 16:00 but not after 16:30.
                final Sesion sesion = DataContext.getSesiones().getCurrent(DorderelApplication.getCodigoOperario(), false);
                AsyncTask<Void, Void, String> checkSesion = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {

                        Calendar calendar = Calendar.getInstance();
                        int diaSemana = calendar.get(Calendar.DAY_OF_WEEK);
                        if (diaSemana == Calendar.SATURDAY || diaSemana == Calendar.SUNDAY) return "";

                        Intent intent = new Intent(JobSyncServiceIntent.this, SesionActivity.class);
                        PendingIntent pendingIntent = PendingIntent.getActivity(JobSyncServiceIntent.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                        if (sesion != null) {
                            if (isTimeHigherThan(new Date(), 16, 0) && !isTimeHigherThan(new Date(), 16, 30)) { //aviso entre las 16h y las 16:30h
                                ViewUtils.notification(JobSyncServiceIntent.this, 14, getText(R.string.atencion).toString(),
                                        "¿Has finalizado tu jornada laboral? No olvides cerrar sesión.", pendingIntent);
                            }
                        }

                        return "";
                    }

                    @Override
                    protected void onPostExecute(String result) {

                    }
                };
                checkSesion.execute();
            }

        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Compares d with today's date set to h:m:00 in the default time zone, using a strict after.
     * For example, (8, 10) gives true at 8:15 and false at 8:05. Any exception leaves the result
     * false.
     */
    private boolean isTimeHigherThan(Date d, int h, int m) {
        boolean result = false;
        Date date1 = null;

        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, h);
            cal.set(Calendar.MINUTE, m);
            cal.set(Calendar.SECOND, 0);
            date1 = cal.getTime();

            result = d.after(date1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * True only when d is strictly after 8:50:00 and strictly before 9:20:00 today; both bounds
     * keep the current milliseconds.
     */
    private boolean isInRange(Date d) {

        boolean result = false;
        Date date1 = null;
        Date date2 = null;

        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 8);
            cal.set(Calendar.MINUTE, 50);
            cal.set(Calendar.SECOND, 0);
            date1 = cal.getTime();

            Calendar cal2 = Calendar.getInstance();
            cal2.set(Calendar.HOUR_OF_DAY, 9);
            cal2.set(Calendar.MINUTE, 20);
            cal2.set(Calendar.SECOND, 0);
            date2 = cal2.getTime();

            result = d.after(date1) && d.before(date2);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
