/*
 * One Runnable that tests every WnsReportTestIpInfo in infos through owner.testSpeed, then passes
 * the whole list with reportId to l.a().a.
 */
package ralraro.w;

import QMF_SERVICE.WnsReportTestIpInfo;

import android.util.Log;

import ralraro.v.l;

import java.util.ArrayList;
import java.util.Iterator;

// Runs a speed test for each address, then reports the results.
class b implements Runnable
{
    b(a owner, ArrayList infos, long reportId)
    {
        this.owner = owner;
        this.infos = infos;
        this.reportId = reportId;
    }

    @Override
    public void run()
    {
        Log.i(owner.tag, "speed test begin size = " + infos.size());
        Iterator iterator = infos.iterator();
        while (iterator.hasNext())
        {
            WnsReportTestIpInfo info = (WnsReportTestIpInfo)iterator.next();
            try
            {
                // A failing test is logged and skipped, so one bad entry stops neither the
                // remaining tests nor the report.
                owner.testSpeed(info);
            }
            catch (Exception exception)
            {
                ralraro.l.a.b(owner.tag, "speed test fail");
            }
        }
        Log.i(owner.tag, "speed test end and report speed test result ");
        l.a().a(reportId, infos);
        // The list is emptied right after the report call, so a caller still holding it sees it
        // empty afterwards.
        infos.clear();
    }

    final a owner;
    final ArrayList infos;
    final long reportId;
}
