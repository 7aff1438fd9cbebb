/*
 * Post-processes a finished HTTP transaction's context in one fixed sequence. It clears errors
 * whose exception class is listed for the service, or whose status is 4xx or 5xx, and sets login
 * values from cookies and headers. It appends error lines to a daily file, renames the service
 * from the query string or request parameters, sends an event on OutOfMemoryError, and copies an
 * API transaction header into an extra field. Each step reads the earlier steps' changes to $ctx,
 * such as the service name. Only the first two blocks swallow every Throwable.
 */
package valvadex.agent.plugin.x.examples;

import java.io.FileWriter;
import java.io.IOException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import valvadex.agent.Logger;
import valvadex.agent.api.Ref;
import valvadex.agent.data.DataPackSender;
import valvadex.agent.plugin.WrContext;
import valvadex.agent.plugin.WrRequest;
import valvadex.agent.plugin.WrResponse;
import valvadex.agent.plugin.x.HttpServiceEnd;
import valvadex.lang.pack.EventPack;

public class HttpServiceEndExamples extends HttpServiceEnd {
    public void process(WrContext $ctx, WrRequest $req, WrResponse $res) {
        try {
            System.out.println("----------------------------------");
            System.out.println("[HttpServiceEnd.x]");

            // Rule list of comma-separated "urlOrHost:exceptionClassName" pairs; e.g. the second
            // pair suppresses TimeoutException for /api/posts/test/timeout. An empty string ends
            // the first block at once.
            String url_exception_set_str = "startProcess:valvadex.notice.HTTPC_ERROR,/api/posts/test/timeout:java.util.concurrent.TimeoutException";
            int length = url_exception_set_str.length();
            if (length == 0) return;
            // The parsed map is kept in Ref.o with the string's length in Ref.i. It is rebuilt
            // only when Ref.o is null or Ref.i differs from the current length, so later calls
            // reuse it.
            valvadex.util.IntKeyLinkedMap<valvadex.util.IntSet> url_exception_set = (valvadex.util.IntKeyLinkedMap<valvadex.util.IntSet>) Ref.o;
            if (url_exception_set == null || Ref.i != length) {
                valvadex.util.IntKeyLinkedMap<valvadex.util.IntSet> newMap = new valvadex.util.IntKeyLinkedMap();
                String[] urlStatList = valvadex.util.StringUtil.tokenizer(url_exception_set_str, ",");
                for (int i = 0; i < urlStatList.length; i++) {
                    String line = urlStatList[i];
                    String[] ss = valvadex.util.StringUtil.divKeyValue(line, ":");
                    // Entries that do not split into exactly two parts are skipped. So are entries
                    // with a blank class name (errorHash stays 0) or an empty urlOrHost.
                    if (ss.length == 2) {
                        String urlOrHost = ss[0];
                        int errorHash = 0;
                        String x = valvadex.util.StringUtil.trimToEmpty(ss[1]);
                        if (x.length() > 0) {
                            errorHash = x.hashCode();
                        }
                        if (errorHash != 0 && urlOrHost.length() > 0) {
                            // Groups rules by class-name hash: each key holds an IntSet of hashed
                            // URLs or hosts, fetched or created and then put back, so two URLs
                            // with the same exception share one set.
                            valvadex.util.IntSet a = newMap.get(errorHash);
                            if (a == null) {
                                a = new valvadex.util.IntSet();
                            }
                            a.put(valvadex.util.HashUtil.hash(urlOrHost));
                            newMap.put(errorHash, a);
                        }
                    }
                }
                Ref.o = newMap;
                Ref.i = length;
                url_exception_set = newMap;
            }
            System.out.println("url_exception_set: " + url_exception_set);

            valvadex.util.IntSet tSet;
            int ctxStatus;

            if ($ctx.inner() != null) {
                System.out.println("$ctx.inner() != null ? " + ($ctx.inner() != null));
                if ($ctx.inner().error != null) {
                    System.out.println("$ctx.inner().error != null ? " + ($ctx.inner().error != null));
                    // With a recorded error, the lookup key is the hash of error.exception's class
                    // name, and the resulting set is matched against service_hash; a hit clears
                    // the error and adds a profile step.
                    if ($ctx.inner().error.classNameHash > 0) {
                                tSet = url_exception_set.get($ctx.inner().error.exception.getClass().getName().hashCode());
                                if (tSet != null && tSet.contains($ctx.inner().service_hash)) {
                                    System.out.println("service: " + $ctx.inner().service_name + " >> ErrorArg = null");
                                    $ctx.inner().error = null;
                                    $ctx.profile("ErrorArg = null");
                                }
                    }
                } else {
                    // With no recorded error but a raw exception, the same lookup on that
                    // exception's class clears both the error and the exception.
                    if ($ctx.inner().exception != null) {
                        System.out.println("$ctx.inner().exception: " + $ctx.inner().exception.getClass().getName());
                        tSet = url_exception_set.get($ctx.inner().exception.getClass().getName().hashCode());
                        if (tSet != null && tSet.contains($ctx.inner().service_hash)) {
                            System.out.println("service: " + $ctx.inner().service_name + " >> $ctx.inner().exception = null");
                            $ctx.inner().error = null;
                            $ctx.inner().exception = null;
                            $ctx.profile("ErrorArg = null");
                        }
                    }
                }

                if ($ctx.inner().status != 0) {
                    // Integer division gives the status class, e.g. 404 becomes 4 and 503 becomes
                    // 5, so any 4xx or 5xx clears the error; status itself is left as is.
                    ctxStatus = $ctx.inner().status/100;
                    System.out.println("ctxStatus: " + ctxStatus);
                    if (ctxStatus == 4 || ctxStatus == 5) {
                        $ctx.inner().error = null;
                    }
                }
            }

            System.out.println("----------------------------------\n\n");
        } catch (Throwable t) {
            Logger.println("HttpServiceEnd.x ", t);
        }

        try {
            String key = "X-USERID";
            // Takes the X-USERID value from the Cookie header, from after "X-USERID=" up to the
            // next ';' or the end; e.g. "a=1; X-USERID=u42; b=2" gives "u42". Any failure here is
            // swallowed.
            String cookie = $req.getHeader("Cookie");
            if (cookie != null) {
                int x1 = cookie.indexOf(key + "=");
                if (x1 >= 0) {
                    String value = null;
                    int x2 = cookie.indexOf(';', x1);
                    if (x2 > 0) {
                        value = cookie.substring(x1 + key.length() + 1, x2);
                    } else {
                        value = cookie.substring(x1 + key.length() + 1);
                    }
                    if (value != null) {
                        $ctx.login(value);
                    }
                }
            }

        } catch (Throwable e) {
        }

        // Labeled block: each break leaves it early, so the error is cleared only when the service
        // is exactly "/myurl.do", the class name ends with HTTPC_ERROR and the message contains
        // "status 409".
        myurl: if ($ctx.inner().error != null) {
            String u = $ctx.service();
            if (u == null) break myurl;
            if (!u.equals("/myurl.do")) break myurl;
            String c = $ctx.inner().error.className;
            if (c == null || !c.endsWith("HTTPC_ERROR")) break myurl;
            String m = $ctx.inner().error.message;
            if (m == null || m.indexOf("status 409") < 0) break myurl;
            $ctx.inner().error = null;
        }

        String value = $req.getHeader("x-wtap-mst");
        if (value != null) {
            // A limit of -1 keeps empty fields, and split always returns at least one element, so
            // arrValue[0] exists even for an empty header; "abc,,x" logs in as "abc".
            String[] arrValue = value.split(",", -1);
            $ctx.login(arrValue[0]);
        }

        if ($ctx.isError()) {
            String eClass = $ctx.inner().error.className;
            String eMsg = $ctx.inner().error.message;
            String eURL = $ctx.service();
            if (eClass != null && !eClass.isEmpty()) {

                // Appends "yyyy-MM-dd HH:mm:ss service class message" to a per-day file whose name
                // carries the Seoul-zone date as yyyyMMdd. The writer opens in append mode, and
                // only IOException is caught.
                ZoneId zI = ZoneId.of("Asia/Seoul");
                ZonedDateTime zDt = ZonedDateTime.now(zI);
                DateTimeFormatter fT = DateTimeFormatter.ofPattern("yyyyMMdd");
                String logDate = zDt.format(fT);
                String logFileName = "/root/agent/logs/AgentError-" + logDate + ".log";
                String logMessage = "";

                DateTimeFormatter fT2 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                String FormatTime = zDt.format(fT2);
                logMessage = FormatTime + " " + eURL + " " + eClass + " " + eMsg;

                try (FileWriter writer = new FileWriter(logFileName, true)) {
                    writer.write(logMessage + "\n");
                } catch (IOException e) {
                    log("e: " + e);
                }
            }
        }

        // This is logged separately from the error above, so one transaction can add up to three
        // lines to the day's file.
        if ($ctx.inner() != null && $ctx.inner().exception != null) {
            String eClass = $ctx.inner().exception.getClass().getName();
            String eMsg = $ctx.inner().exception.getMessage();
            String eURL = $ctx.service();

            ZoneId zI = ZoneId.of("Asia/Seoul");
            ZonedDateTime zDt = ZonedDateTime.now(zI);
            DateTimeFormatter fT = DateTimeFormatter.ofPattern("yyyyMMdd");
            String logDate = zDt.format(fT);
            String logFileName = "/root/agent/logs/AgentError-" + logDate + ".log";
            String logMessage = "";

            DateTimeFormatter fT2 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            String FormatTime = zDt.format(fT2);
            logMessage = FormatTime + " " + eURL + " " + eClass + " " + eMsg;

            try (FileWriter writer = new FileWriter(logFileName, true)) {
                writer.write(logMessage + "\n");
            } catch (IOException e) {
                log("e: " + e);
            }
        }

        // Status is untouched by the earlier clearing, so a 4xx or 5xx is still logged here, under
        // a fixed class name with a message such as "Status 503".
        if ($ctx.inner() != null && $ctx.inner().status >= 400) {
            String eClass = "VALVADEX_ERROR.status_error";
            String eMsg = "Status " + $ctx.inner().status;
            String eURL = $ctx.service();

            ZoneId zI = ZoneId.of("Asia/Seoul");
            ZonedDateTime zDt = ZonedDateTime.now(zI);
            DateTimeFormatter fT = DateTimeFormatter.ofPattern("yyyyMMdd");
            String logDate = zDt.format(fT);
            String logFileName = "/root/agent/logs/AgentError-" + logDate + ".log";
            String logMessage = "";

            DateTimeFormatter fT2 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            String FormatTime = zDt.format(fT2);
            logMessage = FormatTime + " " + eURL + " " + eClass + " " + eMsg;

            try (FileWriter writer = new FileWriter(logFileName, true)) {
                writer.write(logMessage + "\n");
            } catch (IOException e) {
                log("e: " + e);
            }
        }

        String serviceNameOrg = $ctx.service();
        String qString = "";
        // A non-empty query string is appended, e.g. "/list" with "page=2" becomes "/list?page=2".
        if ($req.getQueryString() != null && $req.getQueryString().length() != 0) {
            qString = "?" + $req.getQueryString();
            $ctx.service(serviceNameOrg + qString);
        }

        String key = "lang";
        String delimWord = ";";
        String cookieValue = $req.getHeader("cookie");
        if (cookieValue != null) {

            String kvArray[];
            List list = new ArrayList();

            // Splits on ';' and drops empty pieces: a leading ';' is cut off without adding
            // anything, so "a=1;;lang=ko" yields "a=1" and "lang=ko".
            while (cookieValue.length() > 0) {
                int pos = cookieValue.indexOf(delimWord);
                if (pos < 0) {
                    list.add(cookieValue);
                    cookieValue = "";
                } else if (pos > 0) {
                    list.add(cookieValue.substring(0, pos));
                    cookieValue = cookieValue.substring(pos + delimWord.length());
                } else {
                    cookieValue = cookieValue.substring(delimWord.length());
                }
            }

            String[] cookieArray = (String[]) list.toArray(new String[list.size()]);

            // The first piece whose trimmed name is "lang" logs in as "lang=" plus its trimmed
            // value, e.g. " lang = ko" gives "lang=ko", and this stops the scan.
            for (int j = 0; j < cookieArray.length; j++) {
                String kv = cookieArray[j];
                int x = kv.indexOf("=");
                // A cookie with no '=' has an empty value.
                if (x < 0) {
                    kvArray = new String[] { kv.trim(), "" };
                    if (kvArray[0] != null && kvArray[0].equals(key)) {
                        $ctx.login(kvArray[0] + "=" + kvArray[1]);
                        break;
                    }
                    continue;
                }
                String s1 = kv.substring(0, x).trim();
                String s2 = kv.substring(x + 1).trim();
                kvArray = new String[] { s1, s2 };
                if (kvArray[0] != null && kvArray[0].equals(key)) {
                    $ctx.login(kvArray[0] + "=" + kvArray[1]);
                    break;
                }
            }
        }

        if ($ctx.inner().exception != null) {
            String cName = $ctx.inner().exception.getClass().getName();
            String eMsg = $ctx.inner().exception.getMessage();
            // A class name containing OutOfMemoryError sends one event carrying the name and
            // message, with level 20 and status 1.
            if (cName != null && cName.contains("OutOfMemoryError")) {
                EventPack e = new EventPack();
                e.title = "OutOfMemoryError Event";
                e.level = 20;
                e.status = 1;
                e.attr.put("class", cName);
                e.message = "[ClassName]" + cName + " [ErrorMassage]" + eMsg;
                DataPackSender.send(e);
            }
        }

        String clientIp = $req.getParameter("conn_usr_ip");
        // The conn_usr_ip parameter replaces the remote IP only when $ctx.ok() is true.
        if ($ctx.ok() && clientIp != null) {
            $ctx.remoteIp(clientIp);
        }
        String orgName = $ctx.service();
        StringBuilder sb = new StringBuilder();

        String requestType = $req.getParameter("requestType");
        String application = $req.getParameter("application");
        String enqname = $req.getParameter("enqname");

        // A non-empty requestType replaces the name with "type_[application]_[enqname]", using
        // empty brackets for missing parts: requestType=Q, no application and enqname=E give
        // "Q_[]_[E]". The query string added earlier is dropped in this case.
        if (requestType != null && !requestType.isEmpty()) {
            sb.append(requestType);

            if (application != null && !application.isEmpty()) {
                sb.append("_[").append(application).append("]");
            } else {
                sb.append("_[]");
            }

            if (enqname != null && !enqname.isEmpty()) {
                sb.append("_[").append(enqname).append("]");
            } else {
                sb.append("_[]");
            }
            $ctx.service(sb.toString());
        } else {
            // This restores the name read above, which already includes the query string added
            // before it.
            $ctx.service(orgName);
        }

        String valvadexId = $req.getHeader("userID");

        // A userID header is passed to login whenever present, after the cookie-based login calls
        // above.
        if(valvadexId != null) {
            $ctx.login(valvadexId);
        }

        String apiTranIdKey = "x-api-tran-id";
        String xApiTranId = $req.getHeader(apiTranIdKey);
        // A non-empty x-api-tran-id header is stored as an extra field under the same key.
        if(xApiTranId != null && xApiTranId.length() > 0) {
            $ctx.setExtraField(apiTranIdKey, xApiTranId);
        }
    }
}
