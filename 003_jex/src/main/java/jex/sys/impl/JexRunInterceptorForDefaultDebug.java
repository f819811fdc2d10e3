/*
 * Builds a timing tree of nested runs in the current JexContext and writes it to the debug log
 * when the enclosing service ends. A SERVICE run starts a fresh stack of open runs, stored under
 * KEY_DATA_LIST, and also stores its root entry under KEY_DATA. Any other run is attached as a
 * child of the stack's top entry and pushed; its end pops the top entry and stamps its time. Runs
 * and ends must nest in strict reverse order, and none of this happens unless debug logging is
 * enabled.
 */
package jex.sys.impl;

import java.util.LinkedList;
import java.util.List;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.ido.JexIDOData;
import jex.enums.JexRunType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.IJexRunInterceptor;
import jex.sys.info.JexServiceInfo;
import jex.util.JexDomainUtil;

public class JexRunInterceptorForDefaultDebug implements IJexRunInterceptor {
    private static final String KEY_DATA = JexRunInterceptorForDefaultDebug.class.getName();
    private static final String KEY_DATA_LIST = KEY_DATA + "_LIST";
    private static final JexLogger LOG = JexLogFactory.getLogger("RunInterceptor", JexRunInterceptorForDefaultDebug.class);

    public JexRunInterceptorForDefaultDebug() {
    }

    
    /* (non-Javadoc)
     * @see jex.sys.IJexRunInterceptor#end(jex.enums.JexRunType, java.lang.Object)
     */
    public void end(JexRunType type, Object target) {
        // Ending also needs an existing context, because the records live only in its attributes.
        if (!LOG.isDebug() || !JexContext.hasJexContext()) {
            return;
        }

        // The three-argument end ignores param, so the null passed here has no effect.
        this.end(type, target, null);
    }

    /* (non-Javadoc)
     * @see jex.sys.IJexRunInterceptor#end(jex.enums.JexRunType, java.lang.Object, java.lang.Object)
     */
    public void end(JexRunType type, Object target, Object... param) {
        if (!LOG.isDebug() || !JexContext.hasJexContext()) {
            return;
        }

        // Ending the service only stamps the root and logs the whole tree, without popping the
        // stack; children whose end never came print a time of 0.
        if (type == JexRunType.SERVICE) {
            JexRunInterceptorData data = (JexRunInterceptorData) JexContext.getJexContext().getAttribute(KEY_DATA);
            if (data != null) {
                data.setEndTime();
                LOG.debug(data.toString());
            }
        } else {
            LinkedList<JexRunInterceptorData> list = (LinkedList<JexRunInterceptorData>) JexContext.getJexContext()
                    .getAttribute(KEY_DATA_LIST);
            if (list != null && list.size() > 0) {
                // Pops the latest open run, which is this run's own entry only when runs and ends
                // nest in strict reverse order.
                JexRunInterceptorData data = list.removeLast();
                data.setEndTime();
            }
        }
    }

    /* (non-Javadoc)
     * @see jex.sys.IJexRunInterceptor#run(jex.enums.JexRunType, java.lang.Object)
     */
    public void run(JexRunType type, Object target) {
        if (!LOG.isDebug()) {
            return;
        }

        // The null becomes the entry's parameter array, which toString treats as having no
        // parameters.
        this.run(type, target, null);
    }

    /* (non-Javadoc)
     * @see jex.sys.IJexRunInterceptor#run(jex.enums.JexRunType, java.lang.Object, java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    public void run(JexRunType type, Object target, Object... param) {
        if (!LOG.isDebug()) {
            return;
        }

        // Each SERVICE run replaces the previous stack and root, so a trace holds one service at a
        // time.
        if (type == JexRunType.SERVICE) {
            LinkedList<JexRunInterceptorData> list = new LinkedList<JexRunInterceptorData>();
            list.add(new JexRunInterceptorData(type, target, param));
            JexContext.getJexContext().setAttribute(KEY_DATA_LIST, list);
            JexContext.getJexContext().setAttribute(KEY_DATA, list.getLast());
        } else {
            // Non-service runs outside a service trace are not recorded, and make no context.
            JexContext context = JexContext.getJexContext(false);
            LinkedList<JexRunInterceptorData> list = context == null ? null
                    : (LinkedList<JexRunInterceptorData>) context.getAttribute(KEY_DATA_LIST);
            if (list != null && list.size() > 0) {
                // The innermost open run becomes the parent, and the new entry is pushed so that
                // runs started inside it attach beneath it.
                JexRunInterceptorData parent = list.getLast();
                JexRunInterceptorData data = new JexRunInterceptorData(type, target, param);
                parent.addChild(data);
                list.add(data);
            }
        }
    }

    /**
     * One node of the trace tree, holding the run type, input, parameters, children in start order
     * and elapsed milliseconds.
     */
    class JexRunInterceptorData {
        /**
         * Run Type
         */
        private JexRunType _runType = null;

        /**
         * 입력정보 객체
         */
        private Object _inputData = null;

        /**
         * 파라메터 정보.
         */
        private Object[] _params = null;

        /**
         * Child List
         */
        private List<JexRunInterceptorData> _childList = null;

        /**
         * 수행 시작 시간
         */
        private long _lStartTime = System.currentTimeMillis();

        /**
         * 수행 종료 시간
         */
        private long _lEndTime = 0;

        /**
         * 수행 시간.
         */
        private long _lProcessTime = 0;

        JexRunInterceptorData(JexRunType runType, Object data) {
            _runType = runType;
            _inputData = data;
        }

        JexRunInterceptorData(JexRunType runType, Object data, Object... param) {
            _runType = runType;
            _inputData = data;
            _params = param;
        }

        /**
         * Elapsed time is the current time minus the construction time; until this runs, the
         * process time stays 0.
         */
        void setEndTime() {
            _lEndTime = System.currentTimeMillis();
            _lProcessTime = _lEndTime - _lStartTime;
        }

        /**
         * The list is created with the first child, so getChildList returns null for a leaf.
         */
        void addChild(JexRunInterceptorData data) {
            if (_childList == null) {
                _childList = new LinkedList<JexRunInterceptorData>();
            }

            _childList.add(data);
        }

        List<JexRunInterceptorData> getChildList() {
            return _childList;
        }

        @Override
        public String toString() {
            return toString(0);
        }

        /**
         * Renders this node on one line indented by dept tabs, then each child on its own line one
         * level deeper, recursively. For example, a service taking 40 ms with one IDO child taking
         * 5 ms, whose first parameter is a JexDataLinkedList of size 3, prints a service line
         * ending in (40) and below it a tab-indented line ending in [3](5).
         */
        private String toString(int dept) {
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < dept; i++) {
                result.append("\t");
            }

            result.append("[").append(_runType.toString()).append("]");
            JexRunType type = JexRunType.IDO;
            // The id segment is added only for JexData or JexServiceInfo inputs; any other input
            // prints no id.
            if (_inputData instanceof JexData) {
                JexData data = (JexData) _inputData;
                result.append("[").append(data.get_Id()).append("]");
            } else if (_inputData instanceof JexServiceInfo) {
                JexServiceInfo info = (JexServiceInfo) _inputData;
                result.append("[").append(info.getId()).append("]");
            }

            // A count segment appears only for IDO runs whose first parameter is a JexIDOData,
            // counted by JexDomainUtil.getIDOTotalCount, or a JexDataLinkedList, counted by its
            // size.
            if (_runType == JexRunType.IDO) {
                if (_params != null && _params.length > 0) {
                    if (_params[0] instanceof JexIDOData) {
                        JexIDOData data = (JexIDOData) _params[0];
                        result.append("[").append(JexDomainUtil.getIDOTotalCount(data)).append("]");
                    } else if (_params[0] instanceof JexDataLinkedList) {
                        JexDataLinkedList data = (JexDataLinkedList) _params[0];
                        result.append("[").append(data.size()).append("]");
                    }
                }
            }

            result.append("(").append(_lProcessTime).append(")");

            if (_childList != null) {
                // Incremented once before the loop, so every child sits exactly one level below
                // this node.
                dept++;

                for (JexRunInterceptorData data : _childList) {
                    result.append("\n").append(data.toString(dept));
                }
            }

            return result.toString();
        }
    }
}
