/*
 * Serializable record of one ended transaction: identity and caller links, timings, SQL, method
 * and HTTP-call counters, the error code and level, and a map of extra fields. As the
 * child-transaction tests check, errorLevel is 0 with no error, 10 for a business exception and 20
 * otherwise, and error holds StatError's hash of class name and message.
 */
package valvadex.lang.service;

import java.io.Serializable;
import java.util.Map;

/**
 * The record of one ended transaction.
 */
public class TxRecord implements Serializable {
	public long txid;
	public String txName;
	public int service;
	public long wclientId;
	public int cipher;
	public int userAgent;
	public long mcaller_pcode;
	public int mcaller_okind;
	public int mcaller_oid;
	public String custid;
	public long mtid;
	public int mdepth;
	public long mcaller;
	public long mcallerStepId;
	public String originUrl;
	public long endTime;
	public int elapsed;
	public int cpuTime;
	public long malloc;
	public int sqlCount;
	public int sqlTime;
	public int sqlFetchCount;
	public int sqlFetchTime;
	public int dbcTime;
	public int methodCount;
	public int methodTime;
	public int error;
	public int errorLevel;
	public int domain;
	public int referer;
	public int httpcCount;
	public int httpcTime;
	public String ipaddr;
	public Map<String, Object> fields;
}
