package jex;

/**
 * JexContext 생성시 사용하는 ThreadLocal 클래스
 */
class JexThreadLocal extends ThreadLocal<JexContext> {

	@Override
	public JexContext initialValue() {

        // Each thread calling get() without a prior set() gets its own new JexContext.
        return new JexContext(Thread.currentThread());
	}
}
