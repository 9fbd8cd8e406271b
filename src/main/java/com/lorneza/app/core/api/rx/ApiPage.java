package com.lorneza.app.core.api.rx;

/**
 * The "pageinfo" (or "page_info") object of a paged reply. The results keep it; no screen reads
 * its parts.
 */
public class ApiPage {
}
