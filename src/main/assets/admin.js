function value(id) {
  return document.getElementById(id).value;
}

function show(text) {
  document.getElementById('out').textContent = text;
}

function send(method, path, body, headers) {
  headers['x-admin-token'] = value('token');
  return fetch(path, {method: method, headers: headers, body: body})
    .then(function (r) { return r.text().then(function (t) { show(r.status + ' ' + t); return t; }); })
    .catch(function (e) { show(String(e)); });
}

function call(method, path, json) {
  return send(method, path, json ? JSON.stringify(json) : undefined, {'Content-Type': 'application/json'});
}

function refreshToken() {
  call('POST', '/api/token/refresh').then(function (t) {
    var answer = JSON.parse(t || '{}');
    if (answer.token) document.getElementById('token').value = answer.token;
  });
}

function upload() {
  var data = new FormData();
  data.append('file', document.getElementById('file').files[0]);
  send('POST', '/upload', data, {});
}
