package analytics;

/** Supplies the properties every analytics event carries. */
public interface CommonPropsSupplier {
    Object provide();
}
