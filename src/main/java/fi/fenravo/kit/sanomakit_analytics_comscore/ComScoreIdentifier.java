/*
 * Holds a customer C2 value and a publisher secret as a mutable pair of strings. The constructor
 * sets both, and the setters replace them one at a time with no validation.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore;

public class ComScoreIdentifier {

    private String customerC2;
    private String publisherSecret;


    public ComScoreIdentifier(String customerC2, String publisherSecret) {
        this.customerC2 = customerC2;
        this.publisherSecret = publisherSecret;
    }

    public String getCustomerC2() {
        return customerC2;
    }

    public void setCustomerC2(String customerC2) {
        this.customerC2 = customerC2;
    }

    public String getPublisherSecret() {
        return publisherSecret;
    }

    public void setPublisherSecret(String publisherSecret) {
        this.publisherSecret = publisherSecret;
    }
}
