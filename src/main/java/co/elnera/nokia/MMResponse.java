package co.elnera.nokia;

// MMSC 응답 (HTTP 상태 코드)
public class MMResponse {

	private final int responseCode;

	MMResponse(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
