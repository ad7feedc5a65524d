/*
 * Wraps a pipeline element so that the given count-down timer is started before each request for
 * the next hit is passed to the delegate.
 */
package beldetia.sss.search.pipeline;

import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.timeout.CountDownTimer;

public class TimeoutHandler extends AbstractDelegatorSearchElement {
    private final CountDownTimer timer;

    public TimeoutHandler(CountDownTimer timer, BaseMolSearchPipelineElement delegate) {
        super(delegate);
        
        this.timer = timer;
    }

    @Override
    public SearchHit findNextHit() throws SearchException {
        timer.start();
        
        return delegate.findNextHit();
    }
}
