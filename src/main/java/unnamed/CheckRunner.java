/*
 * Reads the drive status from the page's database into its checkResult, replacing the last result;
 * execute runs synchronously, so the caller reads the field right after it returns.
 */
package unnamed;

/**
 * The check of the tape library's drives: reads the status table of the drives from the library
 * into the page (SetupPage.checkResult), which the drive table (ItemDetailPanel) and the compare
 * dialog (FilterDialog) show. It runs in the thread of its caller, which reads the result next.
 */
class CheckRunner {

    private final SetupPage owner;

    CheckRunner(SetupPage owner) {
        this.owner = owner;
    }

    void execute() {
        owner.checkResult = owner.database.readStatus();
    }
}
