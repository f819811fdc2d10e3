package jex.web.filter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

public class JexFilterManager {
    private static final JexLogger LOG           = JexLogFactory.getLogger(JexFilterManager.class);
	private static final String KEY_JEX_FILTERS = "pt/filters";
	private static final String KEY_JEX_CHAINS  = "pt/filter-chains";
	private static final String KEY_JEX_MAPPING = "mapping";
	private static final String KEY_JEX_FILTER  = "filter";
    private static final String KEY_JEX_DEFAULT = "default";
    
	/**
	 * Created at class load, so filter configuration is read once, before the first lookup.
	 */
	private static JexFilterManager _instance = new JexFilterManager();
	private Map<String, JexFilterChain> _mapChins    = new ConcurrentHashMap<String, JexFilterChain>();
    private Map<String, String>         _mapMappings = new ConcurrentHashMap<String, String>();
    
    
    private JexFilterManager() {
        loadChains();
    }
	
	
	private void loadChains() {
	    List<String> chains = JexSystemConfig.keys(KEY_JEX_CHAINS);
        // With no chains configured both maps stay empty, and every lookup returns null.
        if( chains == null || chains.size() < 1 ) return;
        
        Iterator<String> ite = chains.iterator();
        try {
            String strId = null;
            JexFilterChain chain = null;
            while( ite.hasNext() ) { 
                strId = ite.next();
                if( StringUtil.isBlank(strId) ) continue;
                
                // The trimmed id is the key in both _mapChins and _mapMappings.
                chain = createChains(null, (strId = strId.trim()));
                // A chain with no filters of its own or inherited gets one node without a filter,
                // which runs the service directly when doFilter reaches it.
                _mapChins.put(strId, chain == null ? new JexFilterChain(null, null) : getRootChain(chain));
            }
        } catch(Throwable t) {
            t.printStackTrace();
            LOG.error("JexFilter load error chain", t);
            // Any error while building chains or filters ends the whole process instead of serving
            // with a partial filter set.
            System.exit(-1);
        }
	}
	
	
	/**
	 * @param chain
	 * @return
	 */
	private JexFilterChain getRootChain(JexFilterChain chain) {
		return chain.getParentChain() == null ? chain : getRootChain(chain.getParentChain());
	}

	
	/**
	 * @param id
	 * @throws Exception
	 */
	private JexFilterChain createChains(JexFilterChain parentchain, String id) throws Exception {
		// Extended ids are built in the listed order. Each one gets the chain returned by the
		// previous call as its parent, before this id's own filters are added.
		String strTmp = JexSystemConfig.get(KEY_JEX_CHAINS + "/" + id, "extends");
		
		JexFilterChain result = parentchain;
		if( !StringUtil.isBlank(strTmp) ) {
			JexFilterChain extendChain = parentchain;
            for( String strExtends : strTmp.split(",") )
                extendChain = createChains(extendChain, strExtends.trim());
        
            result = extendChain;
		}
		
		strTmp = JexSystemConfig.get(KEY_JEX_CHAINS + "/" + id, KEY_JEX_FILTER);
		// 체인에 연결되는 필터가 없으면, 현재 체인은 단순 상속용으로 결정한다.
		if( !StringUtil.isBlank(strTmp) ) {
			for( String filter : strTmp.split(",") )
				result = new JexFilterChain(result, createFilter(filter));
		}
		// A chain without filters adds no node, so an extending chain continues from its parent.
		
		// id에 대한 매핑을 등록한다.
		strTmp = JexSystemConfig.get(KEY_JEX_CHAINS + "/" + id, KEY_JEX_MAPPING);
		// Mappings are URL prefixes. If a prefix is listed under several chains, the id processed
		// last wins.
		if( !StringUtil.isBlank(strTmp) ) {
			for( String url : strTmp.split(",") )
				_mapMappings.put(url.trim(), id); 
		}
		
		// Returns the last node, so an id that extends this one appends its filters after it;
		// loadChains keeps the root.
		return result;
	}

	
	/**
	 * @param id
	 * @return
	 * @throws Exception
	 */
	private IJexFilter createFilter(String id) throws Exception {
		String strClassName = JexSystemConfig.get(KEY_JEX_FILTERS, id);
		// A new instance is made for every reference to the filter id. It is initialised with the
		// attributes under pt/filters/<id>.
		IJexFilter result = (IJexFilter)JexSystemClassManager.getClass(strClassName).newInstance();
		result.init(JexSystemConfig.getAttributes(KEY_JEX_FILTERS + "/" + id));
		
		return result;
	}
	
	/**
	 * @return
	 */
	public static JexFilterManager getInstance() {
		return _instance;
	}
	
	
	/**
	 * 가장 길게 일치하는 매핑의 체인을 돌려준다.
	 * @param requestURL
	 * @return
	 */
	public static JexFilterChain getFilterChain(String requestURL) {
		// requestURL must not be null when any mapping exists.
		Iterator<String> ite = getInstance()._mapMappings.keySet().iterator();
		if( ite == null ) return null;
		
		String strId = null;
		String strResult = null;
		int nLength = 0;
		while(ite.hasNext()) {
			strId = ite.next();
			// Longest plain prefix wins. For mappings "/a" and "/a/b", the URL "/a/b/c" picks
			// "/a/b". Because the match is by characters, "/ab" still matches "/a".
			if( requestURL.startsWith(strId) && 
		        strId.length() > nLength ) {
				        strResult = strId;
				        nLength = strId.length();
		    }
		}
		
		JexFilterChain result = strResult == null ? 
				   getDefaultFilterChain() : 
				   getInstance()._mapChins.get(getInstance()._mapMappings.get(strResult));
		
		// Falls back to the default chain when no prefix matches or the mapped id has no chain.
		return result != null ? result : getDefaultFilterChain();
	}
	
	
	/**
	 * @return
	 */
	public static JexFilterChain getDefaultFilterChain() {
		// Returns null if no chain is named "default".
		return getInstance()._mapChins.get(KEY_JEX_DEFAULT);
	}
}
