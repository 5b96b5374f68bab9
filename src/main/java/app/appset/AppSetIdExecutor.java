package app.appset;

public final class AppSetIdExecutor implements u1.i_2 {
    public final AppSetClient client;

    public AppSetIdExecutor(AppSetClient client) {
        this.client = client;
    }
    @Override
    public final void a(Object gmsClient, Object taskSource) {
        AppSetClient client = this.client;
        v1.c_2 baseClient = (AppSetGmsClient) gmsClient;
        M1.k_2 source = (M1.k_2) taskSource;
        AppSetServiceClient service = (AppSetServiceClient) baseClient.D();
        // Sends empty params. The result arrives later on AppSetIdResultCallback, which holds
        // source, rather than through this method.
        service.getAppSetIdInfo(new p1.d_2(null, null), new AppSetIdResultCallback(client, source));
    }
}
