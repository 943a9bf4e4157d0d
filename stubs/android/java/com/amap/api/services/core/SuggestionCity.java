// Stand-in for the AMap search SDK (com.amap.api.services.core.SuggestionCity): element type of
// PoiResult.getSearchSuggestionCitys(), whose answer the app discards; the stand-in suggests none.
package com.amap.api.services.core;

public class SuggestionCity {
}
