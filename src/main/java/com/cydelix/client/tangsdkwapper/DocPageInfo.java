/*
 * Holds a pair of page counts, ready and total, which DocShareService.onDocPageReady builds and
 * sends as the single value of the onCbDocPageReady event.
 */
package com.cydelix.client.tangsdkwapper;

public class DocPageInfo {
    long pageReadyCount;
    long totalPageCount;
    public DocPageInfo(long ready, long total){
        pageReadyCount = ready;
        totalPageCount = total;
    }

    public long getPageReadyCount() {
        return pageReadyCount;
    }

    public void setPageReadyCount(long pageReadyCount) {
        this.pageReadyCount = pageReadyCount;
    }

    public long getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(long totalPageCount) {
        this.totalPageCount = totalPageCount;
    }
}
