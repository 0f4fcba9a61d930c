// Stand-in for the Firebase server at Utils.FIREBASE_URL: starts the npm package firebase-server,
// a Realtime Database server that the app's firebase-client-android talks to, on 127.0.0.1.
// Usage: node server.js [port]   (default 5000); the data reads back at http://127.0.0.1:PORT/<path>.json
const FirebaseServer = require('firebase-server');

const port = Number(process.argv[2] || 5000);
new FirebaseServer({port: port, address: '127.0.0.1', rest: true}, '127.0.0.1:' + port, {});
console.log('Firebase server listening on 127.0.0.1:' + port);

// close() waits for the clients' websockets, which the app keeps open, so a stop ends the process
process.on('SIGTERM', () => process.exit(0));
process.on('SIGINT', () => process.exit(0));
