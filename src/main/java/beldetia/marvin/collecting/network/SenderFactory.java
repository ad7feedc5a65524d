package beldetia.marvin.collecting.network;

/**
 * Producer interface for {@link UsageDataSender}.
 */
public interface SenderFactory {
    
    /**
     * Creates a {@link UsageDataSender}.
     * 
     * @return {@link UsageDataSender}
     */
    UsageDataSender create();
}
