package jex.util.executer;

/**
 * 사용 중단된 인터페이스, IJexWorkerCreator 사용
 *
 */
@Deprecated
public interface JexWorkerCreator extends IJexWorkerCreator
{
}
