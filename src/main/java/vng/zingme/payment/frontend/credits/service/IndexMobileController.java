/*
 * Serves the mobile credits pages: a home page with the viewer's balance and a few apps, a paged
 * list of recent transactions, and a single transaction's detail. Every request goes from doGet or
 * doPost into processRequest, and any exception it throws ends as the maintenance text. The list
 * and detail pages are reached only through links built by getShowTranxParam and
 * getShowTranxDetailParam. Each link carries an MD5 hash of a secret key, the viewer and a
 * timestamp, and validParam rebuilds and checks that hash before setting the "_f" attribute that
 * selects the page. A verified link must also be younger than the configured timeout. Render times
 * go into a monitor shared by all requests on the servlet instance.
 */
package vng.zingme.payment.frontend.credits.service;

import com.vng.zing.stdprofile2.thrift.TValue;

import hapax.Template;
import hapax.TemplateDataDictionary;
import hapax.TemplateDictionary;
import hapax.TemplateException;
import hapax.TemplateLoader;
import hapax.TemplateResourceLoader;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.thrift.TException;

import vng.zingme.payment.bo.thrift.BalanceCacheHandler;
import vng.zingme.payment.bo.thrift.LatestTranxCacheHandler;
import vng.zingme.payment.common.AppInfoCache;
import vng.zingme.payment.frontend.credits.config.Configuration;
import vng.zingme.payment.frontend.credits.utils.LogUtil;
import vng.zingme.payment.frontend.credits.utils.Monitor;
import vng.zingme.payment.frontend.credits.utils.Utils;
import vng.zingme.payment.thrift.T_AccResponse;
import vng.zingme.payment.thrift.T_AppInfo;
import vng.zingme.payment.thrift.T_Transaction;

public class IndexMobileController extends CreditsCore {

    /**
     * Serves as both the parameter name and its required value, so only "?stats=stats" returns the
     * monitor dump.
     */
    private final String PARAM_STATS = "stats";
    private static Logger logger_ = Logger.getLogger(IndexMobileController.class);
    /**
     * Shared across all requests on this servlet instance. It only receives timings from
     * echoAndStats, so stats dumps and requests stopped by validUser are not recorded.
     */
    private final Monitor readStats = new Monitor();

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET and POST are handled the same way.
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // Catches everything from processRequest, including NumberFormatException from a
        // non-numeric "type", "time" or "page" parameter and NullPointerException from a missing
        // viewer attribute, and answers with the maintenance text.
        try {
            processRequest(request, response);
        } catch (Exception ex) {
            logger_.error(LogUtil.stackTrace(ex));
            echo(Configuration.SYSTEM_MAINTAIN_TEXT, response);
        }
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws TException, TemplateException {
        // Taken before any other work, so the recorded time covers validation, cache lookups,
        // rendering and writing the response.
        long startTime = System.nanoTime();
        String stats = request.getParameter(PARAM_STATS);
        if (stats != null && stats.equals(PARAM_STATS)) {
            echo(readStats.dumpHtmlStats(), response);
            return;
        }

        // When validUser fails, the request ends here and no timing is recorded.
        if (!validUser(request, response)) {
            return;
        }

        // Throws on a missing attribute or a non-numeric value, and doPost turns that into the
        // maintenance text.
        int userID = Integer.parseInt(request.getAttribute("zme.viewerId").toString());

        // validParam runs first because it is what sets "_f" for a verified link. A failed or
        // absent link skips both branches and falls through to the home page.
        if (validParam(request) && request.getAttribute("_f")!=null) {
            if (request.getAttribute("_f").equals("tranx")) {
                List<T_Transaction> tranxs = this.getLatestTranx(userID);
                this.echoAndStats(startTime, this.renderTranxByTemplate(tranxs, userID, request), response);
                return;
            }
            
            // A detail request without "_tranxid" falls through to the home page.
            if (request.getAttribute("_f").equals("tranxdetail") && request.getParameter("_tranxid")!=null) {
                Object objs[]  = this.getTranx(userID, request.getParameter("_tranxid"));
                
                T_Transaction tranx = (T_Transaction)objs[0];
                // The array holds the transaction, then the ID of the entry after it in the cached
                // list, then the ID of the entry before it. Any of these may be null.
                Long backID = (Long)objs[1];
                Long nextID = (Long)objs[2];
                
                this.echoAndStats(startTime, this.renderTranxDetailByTemplate(tranx, userID, request, backID, nextID), response);
                return;
            }
        }
        
        // Reached for type=1, for missing link parameters, and for links that fail the hash or
        // time check.
        Double balance = this.getBalance(userID);
        this.echoAndStats(startTime, this.renderMobileHome(balance, userID, request), response);
    }

    /**
     * Echoes before timing, so the write to the client is included in the microsecond figure.
     */
    private void echoAndStats(long startTime, String html, HttpServletResponse response) {
        echo(html, response);
        this.readStats.addMicro((System.nanoTime() - startTime) / 1000);
    }

    private Double getBalance(int userID) {
        boolean flag = false;
        Double obj = null;
        int attemptsLeft = 3;
        while (attemptsLeft > 0 && !flag) {
            try {
                // The handler is fetched again on each attempt, using the configured balance host
                // and port.
                BalanceCacheHandler balanceCacheHandler = BalanceCacheHandler.getMainInstance(Configuration.BALANCE_HOST, Configuration.BALANCE_PORT);
                T_AccResponse balance = balanceCacheHandler.getBalance(userID);
                // The loop makes up to three attempts, and a null response or negative code is
                // retried. If all fail the method returns null, and the home page ends as the
                // maintenance text rather than showing a balance of 0.
                if (balance != null && balance.getCode() >= 0) {
                    obj = balance.getCurrentBalance();
                    flag = true;
                }
            } catch (Exception ex) {
                logger_.warn(ex);
            }
            attemptsLeft -= 1;
        }
        return obj;
    }

    /**
     * Makes up to three attempts and stops early only on a non-empty list. After three failures it
     * returns whatever the last successful call gave, which is an empty list or null. For example,
     * if the first call returns empty and the next two throw, the empty list from the first call
     * is returned.
     */
    private List<T_Transaction> getLatestTranx(int userID) {
        boolean flag = false;
        List<T_Transaction> obj = null;
        int attemptsLeft = 3;
        while (attemptsLeft > 0 && !flag) {
            try {
                LatestTranxCacheHandler ltch = LatestTranxCacheHandler.getMainInstance(Configuration.LASTEDCACHE_HOST, Configuration.LASTEDCACHE_PORT);
                obj = ltch.get(userID);
                if (obj != null && !obj.isEmpty()) {
                    flag = true;
                }
            } catch (Exception ex) {
                logger_.warn(ex);
            }
            attemptsLeft -= 1;
        }
        return obj;
    }

    /**
     * Scans the cached latest transactions linearly and stops at the first ID match. A non-numeric
     * ID or a null list throws inside the try, which is logged, and all three slots stay null.
     * Example: cached IDs [50, 40, 30] and a request for 40 give i=1, nextID=50 from i-1 and
     * backID=30 from i+1.
     */
    public Object[] getTranx(int userID, String tranxID) {
        Object[] result = new Object[3];
        result[0] = null;//tranx
        result[1] = null;//backID
        result[2] = null;//nextID
        
        try {
            long tranxIDl = Long.parseLong(tranxID);
            List<T_Transaction> tranxs = this.getLatestTranx(userID);
            int size = tranxs.size();
            for (int i = 0; i < size; i++) {
                T_Transaction tranx = tranxs.get(i);
                if (tranx.getTxID() == tranxIDl) {
                    result[0] = tranx;
                    // The first entry has no nextID and the last has no backID, so those slots
                    // stay null.
                    if (i-1>=0) {
                        result[2] = tranxs.get(i-1).getTxID();
                    }
                    if (i+1<size) {
                        result[1] = tranxs.get(i+1).getTxID();
                    }                   
                    return result;
                }
            }
        } catch (Exception e) {
            logger_.error(LogUtil.stackTrace(e));
        }
        return result;
    }
    
    /**
     * Returns an empty string when the app is unknown or has no name, so list rows still render.
     */
    private String getAppName(String appID) {
        AppInfoCache cache = AppInfoCache.getInstance();
        T_AppInfo appInfo = cache.get(appID);
        if (appInfo != null && appInfo.getAppName() != null) {
            return appInfo.getAppName();
        }
        return "";
    }

    /**
     * Treats an app with a null name as absent, the same test getAppName uses, so the detail page
     * sets neither name nor icon for it.
     */
    private T_AppInfo getApp(String appID) {
        AppInfoCache cache = AppInfoCache.getInstance();
        T_AppInfo appInfo = cache.get(appID);
        if (appInfo != null && appInfo.getAppName() != null) {
            return appInfo;
        }
        return null;
    }
    
    /**
     * Fills the "m_index" template with the formatted balance, a freshly signed transaction-list
     * link, the viewer's profile details and up to five apps. The template is loaded from the
     * "view/" resource path on every call.
     */
    private String renderMobileHome(Double balance, int userID, HttpServletRequest request) throws TemplateException {
        String balancestr = Utils.formatMoney(balance);
        TemplateLoader templateLoader = TemplateResourceLoader.create("view/");
        Template template = templateLoader.getTemplate("m_index");
        TemplateDataDictionary dic = TemplateDictionary.create();
        dic.setVariable("CREDITS_TITLE", Configuration.SYSTEM_TITLE);
        dic.setVariable("CREDITS_URL", Configuration.MOBILE_TOUCH_CREDITS_URL);
        dic.setVariable("USERID", userID+"");
        dic.setVariable("BALANCE", balancestr);        
        dic.setVariable("TX_URL", this.getShowTranxParam(request));
       
        // Throws when the viewer name attribute is missing, and doPost turns that into the
        // maintenance text.
        dic.setVariable("USERNAME", request.getAttribute("zme.viewerName").toString());
        TValue tValue = null;
        // A failed profile lookup is logged, and the page then renders without AVATA and
        // DISPLAYNAME.
        try {
            tValue = Utils.getProfile(userID);
        } catch (Exception ex) {
            logger_.error(LogUtil.stackTrace(ex));
        }
        if (tValue != null) {
            String avata = Utils.buildAvatarPath(request.getAttribute("zme.viewerName").toString(), tValue.avatarVersion, "75");
            dic.setVariable("AVATA", avata);
            dic.setVariable("DISPLAYNAME",tValue.getDisplayName());
        }        
        dic.addSection("m_header");
        dic.addSection("m_footer");
        
        // Keeps apps that are enabled, are not "zing" or "admin", and have an app URL not yet
        // seen. It then shuffles them and keeps at most five, so the set shown changes between
        // requests.
        AppInfoCache cache = AppInfoCache.getInstance();
        List<T_AppInfo> appInfos = cache.getAllAppInfo();
        List<T_AppInfo> filterAppInfos = new ArrayList<T_AppInfo>();
        Set<String> appURLs = new HashSet<String>();
        
        for (T_AppInfo app : appInfos) {
            // When two apps share a URL, the one earlier in the cache's order wins. That choice is
            // made before the shuffle, so it is not random.
            if (app.isEnabled == 1 && ! app.appID.equals("zing") && !app.appID.equals("admin") && !appURLs.contains(app.appURL)) {
                appURLs.add(app.appURL);
                filterAppInfos.add(app);
            }
        }
        
        Collections.shuffle(filterAppInfos);
        // Example: 8 eligible apps are shuffled and the first 5 of the shuffled list are shown.
        // With 5 or fewer, all are shown.
        if (filterAppInfos.size()>5) filterAppInfos = filterAppInfos.subList(0, 5);
        
        for (T_AppInfo app : filterAppInfos) {
            TemplateDataDictionary appDic = dic.addSection("APP");
            appDic.setVariable("IMAGE", app.getIconPath());
            appDic.setVariable("NAME", app.getAppName());
        }
        
        // On this page, back means browser history. The list page points back at the mobile
        // credits URL with "/m" instead.
        dic.setVariable("BACKURL", "javascript:window.history.go(-1)");
        return template.renderToString(dic);
    }
	
    /**
     * Renders the "m_tranx" page as five rows per page, taken from the list in its cached order. A
     * null or empty list shows only the not-found section.
     */
    private String renderTranxByTemplate(List<T_Transaction> tranxs, int userID, HttpServletRequest request) throws TemplateException {
        TemplateLoader templateLoader = TemplateResourceLoader.create("view/");
        Template template = templateLoader.getTemplate("m_tranx");
        TemplateDataDictionary dic = TemplateDictionary.create();
        dic.setVariable("CREDITS_TITLE", Configuration.SYSTEM_TITLE);
        dic.setVariable("CREDITS_URL", Configuration.MOBILE_TOUCH_CREDITS_URL);
        dic.setVariable("BACKURL", Configuration.MOBILE_TOUCH_CREDITS_URL+"/m");
        dic.setVariable("MEURL", Configuration.SYSTEM_ME_URL);
        dic.setVariable("CREDITS_APPNAME", Configuration.SYSTEM_APPNAME);
        dic.setVariable("USERID", userID+"");
        dic.addSection("m_header");
        dic.addSection("m_footer");
        dic.setVariable("TX_URL", this.getShowTranxParam(request));
        
        if (tranxs != null && !tranxs.isEmpty()) {
            dic.addSection("TRANXS_FOUND_PAGE");
            // A non-numeric "page" throws out to doPost's maintenance text rather than falling
            // back to page 1.
            int page = request.getParameter("page") == null ? 1 : Integer.parseInt(request.getParameter("page"));
           
            int count = 5;
            int size = tranxs.size();
            
            // out-of-range pages fall back to the first page
            if (page < 1 || page * count - count >= size) {
                // Example with 12 transactions: page 3 starts at index 10 and shows rows 11 and
                // 12. Page 4 would start at 15, which is at or past the size, so it is reset to 1,
                // as is page 0 or below.
                page = 1;
            }
            
            dic.setVariable("PAGE", page+"");
            
            // A previous link appears on every page after the first.
            if (page!=1) {
                dic.setVariable("PREPAGE", (page-1)+"");
                dic.addSection("BEFORE");
            }
            
            // A next link appears only when items remain beyond this page. With 12 items, page 2
            // ends at index 10 < 12 and gets a link to page 3, while page 3 ends at 15 and gets
            // none.
            if (page*count<size) {
                dic.setVariable("NEXTPAGE", (page+1)+"");
                dic.addSection("AFTER");
            }
                        
            // Indexes run from (page-1)*5 up to the lower of size and page*5. INDEX is 1-based
            // across pages, so page 2 starts at 6.
            for (int i = page * count - count; i < size && i < (page * count); i++) {
                T_Transaction transaction = tranxs.get(i);
                TemplateDataDictionary tranxListsDic = dic.addSection("TRANXS_FOUND");
                tranxListsDic.setVariable("TX_TIME", Utils.formatDate(transaction.getTxTime())+"");
                tranxListsDic.setVariable("INDEX", (i+1)+"");
                
                String amountstr = Utils.formatMoney(transaction.amount);
                
                // Maps the response code to one of three status sections, with code 2 further
                // split by txType. Codes not listed, and code 2 with other txTypes, add no status
                // section. The detail page repeats this mapping, so the two must change together.
                switch (transaction.responseCode) {
                    case 1:
                    case 3:
                        tranxListsDic.addSection("TX_DXL");                        
                        break;
                    case 2:
                        if (transaction.txType == 2
                                || transaction.txType == 101
                                || transaction.txType == 102
                                || transaction.txType == 103
                                || transaction.txType == 202)
                            tranxListsDic.addSection("TX_TC");
                        if (transaction.txType == 201)
                            tranxListsDic.addSection("TX_DXL");                        
                        break;
                    case 101:
                    case 102:
                        tranxListsDic.addSection("TX_TC");                        
                        break;
                    case -104:
                    case -103:
                        tranxListsDic.addSection("TX_TB");                        
                        break;	
                }

                tranxListsDic.setVariable("TX_ID", transaction.txID+"");
                // Each row gets its own signed detail link with a new timestamp, so a list page's
                // links expire after the same timeout.
                tranxListsDic.setVariable("TX_DETAIL_URL",  this.getShowTranxDetailParam(transaction.txID, request));
                tranxListsDic.setVariable("TX_AMOUNT", amountstr);
                tranxListsDic.setVariable("TX_APPNAME", this.getAppName(transaction.agentID));
            }
        } else {
            // Shown both when the cache lookup returned null and when it returned an empty list.
            dic.addSection("TRANXS_NOTFOUND");
        }
        return template.renderToString(dic);
    }
    
    /**
     * Renders the "m_tranxdetail" page for one transaction. It adds back and next links to the
     * neighbouring cached transactions, a status section from the response code, and a type
     * section from txType. A null transaction renders only the not-found section.
     */
    private String renderTranxDetailByTemplate(T_Transaction transaction, int userID, HttpServletRequest request, Long backTranxID, Long nextTranxID) throws TemplateException {
        
        TemplateLoader templateLoader = TemplateResourceLoader.create("view/");
        Template template = templateLoader.getTemplate("m_tranxdetail");
        TemplateDataDictionary dic = TemplateDictionary.create();
        dic.setVariable("CREDITS_TITLE", Configuration.SYSTEM_TITLE);
        dic.setVariable("CREDITS_URL", Configuration.MOBILE_TOUCH_CREDITS_URL);
        dic.setVariable("MEURL", Configuration.SYSTEM_ME_URL);
        dic.setVariable("CREDITS_APPNAME", Configuration.SYSTEM_APPNAME);
        dic.setVariable("USERID", userID+"");
        dic.addSection("m_header");
        dic.addSection("m_footer");
        // The back link here is a freshly signed list link, so returning to the list passes
        // validParam again.
        dic.setVariable("BACKURL", this.getShowTranxParam(request));
        // Null when the ID was not found among the latest cached transactions or the lookup
        // failed.
        if (transaction == null) {
            dic.addSection("TRANXS_NOTFOUND");
        } else {
           TemplateDataDictionary tranxListsDic = dic.addSection("TRANXS_FOUND");
            tranxListsDic.setVariable("TX_TIME", Utils.formatDate(transaction.getTxTime())+"");
            
            String amountstr = Utils.formatMoney(transaction.amount);
            // Set only by response codes -103 and -104, which also write DETAIL_OTHER_DESC. The
            // txType switch runs afterwards and then skips its DETAIL_* subsection, so the two
            // switches must stay in this order.
            boolean enableDetailOther = false;
            TemplateDataDictionary tranxsDetailDic = null;
            
            // An ID of 0 is treated as absent, the same as null.
            if (backTranxID!=null && backTranxID!=0) {
                dic.setVariable("TX_DETAIL_BACK_URL", this.getShowTranxDetailParam(backTranxID, request));
                dic.addSection("BEFORE");
            }
            if (nextTranxID!=null && nextTranxID!=0) {
                dic.setVariable("TX_DETAIL_NEXT_URL", this.getShowTranxDetailParam(nextTranxID, request));
                dic.addSection("AFTER");
            }                      
            
            /**************** parse responseCode ****************/
            switch (transaction.responseCode) {
                case 1:
                case 3:
                    tranxListsDic.addSection("TX_DXL");                        
                    break;
                case 2:
                    if (transaction.txType == 2
                            || transaction.txType == 101
                            || transaction.txType == 102
                            || transaction.txType == 103
                            || transaction.txType == 202)
                        tranxListsDic.addSection("TX_TC");
                    if (transaction.txType == 201)
                        tranxListsDic.addSection("TX_DXL");
                    break;
                case 101:
                case 102:
                    tranxListsDic.addSection("TX_TC");                        
                    break;
                case -104:
                case -103:
                    enableDetailOther = true;  
                    tranxListsDic.setVariable("DETAIL_OTHER_DESC", transaction.description);
					tranxListsDic.addSection("TX_TB");
                    break;	
            }
            /**************** parse txType***************/
            switch (transaction.txType) {
                // For txType 2 the type section depends on the sign of the amount, and an amount
                // of exactly 0 gets the GIAMTIEN section. The description is set regardless of
                // enableDetailOther, and no DETAIL_ subsection is added.
                case 2:
                    if (transaction.amount > 0)
                        tranxListsDic.addSection("THEMTIEN");
                    else
                        tranxListsDic.addSection("GIAMTIEN");
                    tranxListsDic.setVariable("DETAIL_OTHER_DESC", transaction.description);
                    break;
                case 101:
                    tranxListsDic.addSection("NAPTIEN");
                    if (!enableDetailOther) {
                        tranxsDetailDic = tranxListsDic.addSection("DETAIL_NAPTIEN");
						tranxsDetailDic.setVariable("TX_AMOUNT", amountstr);
                    }
                    break;
                case 102:
                    tranxListsDic.addSection("CHUYENTIEN");
                    if (!enableDetailOther) {
                        tranxsDetailDic = tranxListsDic.addSection("DETAIL_CHUYENTIEN");
                        tranxsDetailDic.setVariable("TX_AMOUNT", amountstr);
                    }
                    break;
                case 103:
                    tranxListsDic.addSection("TANGTIEN");
                    if (!enableDetailOther) {
                        tranxsDetailDic = tranxListsDic.addSection("DETAIL_TANGTIEN");
                        tranxsDetailDic.setVariable("TX_AMOUNT", amountstr);
                    }
                    break;
                case 201:
                    tranxListsDic.addSection("THANHTOAN");
                    if (!enableDetailOther) {
                        tranxsDetailDic = tranxListsDic.addSection("DETAIL_THANHTOAN");
						// Item quantities and names are passed to the template as stored on the
						// transaction.
						tranxsDetailDic.setVariable("TX_ITEMQUANTITIES", transaction.itemQuantities);
                        tranxsDetailDic.setVariable("TX_ITEMNAMES", transaction.itemNames);
                        tranxsDetailDic.setVariable("TX_AMOUNT", amountstr);
                    }
                    break;
                case 202:
                    tranxListsDic.addSection("HOANTIEN");
                    if (!enableDetailOther) {
                        tranxsDetailDic = tranxListsDic.addSection("DETAIL_HOANTIEN");
                        tranxsDetailDic.setVariable("TX_AMOUNT", amountstr);
                    }
                    break;

            }
            // TX_AMOUNT is set on the row section as well as on any DETAIL_ subsection, so it is
            // present even when that subsection is skipped.
            tranxListsDic.setVariable("TX_ID", transaction.txID+"");
            tranxListsDic.setVariable("TX_AMOUNT", amountstr);
            
            // App name and icon are set only when the cache has the app with a non-null name.
            T_AppInfo app = this.getApp(transaction.agentID);
            if (app != null) {
                tranxListsDic.setVariable("TX_APPNAME", app.getAppName());
                tranxListsDic.setVariable("IMAGE", app.getIconPath());
            }
        }
        return template.renderToString(dic);
    }
    
    /**
     * Signs a list link with the MD5 of "tranx", the secret key, viewer ID, viewer name and the
     * current time in milliseconds. validParam case 2 rebuilds this exact string, so any change
     * here must be made there too.
     */
    private String getShowTranxParam(HttpServletRequest request) {
        long time = System.currentTimeMillis();
        String key = "tranx" + Configuration.SYSTEM_SECRET_KEY + request.getAttribute("zme.viewerId") + request.getAttribute("zme.viewerName") + time;
        String target = this.getMD5(key);
        return "?type=2&hash=" + target + "&time=" + time;
    }

    /**
     * Places the transaction ID right after the "tranxdetail" prefix. validParam case 3 uses the
     * raw "_tranxid" text in the same spot, so a link only verifies when that text equals the ID's
     * decimal form. For example, "007" would not match a hash built from 7.
     */
    private String getShowTranxDetailParam(Long tranxID, HttpServletRequest request) {
        long time = System.currentTimeMillis();
        String key = "tranxdetail" + tranxID + Configuration.SYSTEM_SECRET_KEY + request.getAttribute("zme.viewerId") + request.getAttribute("zme.viewerName") + time;
        String target = this.getMD5(key);
        return "?type=3&hash=" + target + "&time=" + time+"&_tranxid="+tranxID;
    }
    
    /**
     * Returns false when "type", "time" or "hash" is missing, or for an unknown type. A
     * non-numeric type throws out to doPost. Type 1 returns true without checking the hash, but it
     * sets no "_f", so processRequest still shows the home page.
     */
    private boolean validParam(HttpServletRequest request) {
		String type = request.getParameter("type");
		String time = request.getParameter("time");
		String hash = request.getParameter("hash");

		if (type == null || time == null || hash == null) {
			return false;
		}

		int typei = Integer.parseInt(type);

		switch (typei) {
		case 1:// balance on the home page
			return true;
		case 2: {// transaction list
			String key = "tranx" + Configuration.SYSTEM_SECRET_KEY + request.getAttribute("zme.viewerId") + request.getAttribute("zme.viewerName") + time;
		    String target = getMD5(key);
			
			// Compares the given hash with the rebuilt one byte by byte. The time is parsed only
			// after the hash matches, and a non-numeric time then throws out to doPost.
			if (MessageDigest.isEqual(hash.getBytes(), target.getBytes()))
                            if (this.matchTimeOut(Long.parseLong(time))) {
                                request.setAttribute("_f", "tranx");
                                return true;
                            } else return false;
			else
				return false;

		}case 3: {// transaction detail
			// The "_tranxid" parameter is hashed as received, and a missing one appears in the key
			// as the text "null".
			String key = "tranxdetail" + request.getParameter("_tranxid") + Configuration.SYSTEM_SECRET_KEY + request.getAttribute("zme.viewerId") + request.getAttribute("zme.viewerName") + time;
		    String target = getMD5(key);
			
			if (MessageDigest.isEqual(hash.getBytes(), target.getBytes())) 
                            if (this.matchTimeOut(Long.parseLong(time))) {
                                // processRequest reads this attribute to pick the detail page.
                                request.setAttribute("_f", "tranxdetail");
                                return true;
                            } else return false;                        
			else
				return false;

		}
		default:
			return false;
		}
	}
    
    /**
     * Hashes the string's bytes in the platform default charset, so non-ASCII viewer names hash
     * consistently only when signing and checking run on the same default. Example: a digest
     * starting with byte 0x0f loses its leading zero in toString(16) and comes out 31 characters
     * long, and the loop restores the zero.
     */
    public static String getMD5(String input) {
        try {
            // Static getInstance method is called with hashing MD5     
            MessageDigest md = MessageDigest.getInstance("MD5");
            // digest() method is called to calculate message digest    
            //  of an input digest() return array of byte 
            byte[] messageDigest = md.digest(input.getBytes());
            // Convert byte array into signum representation 
            BigInteger number = new BigInteger(1, messageDigest);

            // Convert message digest into hex value
            String hashtext = number.toString(16);

            // Add preceding 0s to make it 32 characters long
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
            // return the HashText   
            return hashtext;
        } // For specifying wrong message digest algorithms   
        catch (NoSuchAlgorithmException e) {
            // MD5 is a standard JDK algorithm, so this wraps a checked exception that should not
            // occur in practice.
            throw new RuntimeException(e);
        }
    }

    /**
     * Accepts timestamps from now minus SYSTEM_TIMEOUT minutes up to now, both ends inclusive, and
     * rejects future times. Example: with a timeout of 30, the period is 1,800,000 ms, so a link
     * signed 31 minutes ago fails.
     */
    private boolean matchTimeOut(Long req_timeout) {
        long currentTime = System.currentTimeMillis();
        long period = Configuration.SYSTEM_TIMEOUT * 60000;
        long fromTime = currentTime - period;

        if (req_timeout >= fromTime && req_timeout <= currentTime)
            return true;
        else
            return false;
    }
}
